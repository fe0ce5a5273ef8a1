/*
 * Shows quiz score rows in a RecyclerView, one row per QuizScoreModel in the given list. Each
 * row's three text views get the date, the time and the correct-over-total answers, styled from
 * the score screen's row style. When the root manifest is set to landscape, each newly inflated
 * row also gets horizontal margins from LandscapeHelper.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.models.QuizScoreScreen
import com.prirara.funracecaractivitygames.utility.setStyle

class QuizScoreAdapter(
    private val mActivity: Activity,
    data: MutableList<QuizScoreModel>,
    scoreScreen: QuizScoreScreen,
    rootManifest: Manifest
) :
    RecyclerView.Adapter<QuizScoreAdapter.CustomViewHolder>() {
    /**
     * The caller's list is held by reference, not copied, so changes to it appear only after the
     * adapter is notified.
     */
    private val mQuizScoreModel: MutableList<QuizScoreModel>
    private val mScoreScreen: QuizScoreScreen
    private val mRootManifest: Manifest

    init {
        mQuizScoreModel = data
        mScoreScreen = scoreScreen
        mRootManifest = rootManifest
    }

    override fun getItemCount(): Int {
        return mQuizScoreModel.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The position indexes straight into the list, so the list must still match getItemCount
        // when a row is bound.
        holder.setData(mQuizScoreModel[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_score_adapter, parent, false)
        // Margins are applied once per inflated view, so recycled rows keep them without any extra
        // work in onBindViewHolder.
        if (mRootManifest.appOrientation != null && mRootManifest.appOrientation==AppOrientation.LANDSCAPE) {
            val landscapeHelper: LandscapeHelper = LandscapeHelper(mActivity)
            landscapeHelper.setViewMargin(view, R.dimen.landscape_20, 0, R.dimen.landscape_20, 0)
        }
        return CustomViewHolder(view)
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: QuizScoreModel) {
            itemView.findViewById<TextView>(R.id.tv_date).setStyle(
                data.date,
                mScoreScreen.rowStyle.leftText.style
            )
            itemView.findViewById<TextView>(R.id.tv_time).setStyle(
                data.time,
                mScoreScreen.rowStyle.centerText.style
            )
            // The right column reads as a fraction, for example 7 correct out of 10 shows as "7 /
            // 10".
            itemView.findViewById<TextView>(R.id.tv_question).setStyle(
                "${data.correctAnswer} / ${data.totalQuestions}",
                mScoreScreen.rowStyle.rightText.style
            )
        }
    }
}
