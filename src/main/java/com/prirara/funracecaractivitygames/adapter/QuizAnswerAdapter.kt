/*
 * Shows the answer options for one quiz question as RecyclerView rows, styled according to the
 * quiz mode. The constructor keeps only the correct answers in learn mode and restores this
 * question's earlier choice from the host activity's saved selections. Each new row is resized for
 * landscape when the root manifest asks for it. Binding then styles the row from the quiz screen
 * config and wires a click that passes the answer and its position to the callback.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Answers
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.QuizQAScreen
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class QuizAnswerAdapter(
    private val activity: Activity,
    private var answers: List<Answers>,
    private val questionParent: LearnAndQuizActivity,
    private var quizType: Int, questionPosition: Int,
    callBack: (data: Answers, index: Int) -> Unit
) :
    RecyclerView.Adapter<QuizAnswerAdapter.CustomViewHolder>() {
    /**
     * Filled from the constructor callback in init; it is public, so callers can replace it later.
     */
    var onItemClick: ((data: Answers,index: Int) -> Unit)? = null
    private val quizQAScreen: QuizQAScreen =
        questionParent.quizCategory().quizQAScreen!!
    private var rootManifest: Manifest? = null
    /**
     * -1 means no choice yet. It matches no position, so in quiz mode every row stays dimmed.
     */
    var selectedIndex: Int = -1
    /**
     * List owned by the activity, holding one chosen index per question position.
     */
    private val userSelectedAnswers: ArrayList<Int> = questionParent.mUserSelectedAnswers


    init {
        onItemClick = callBack
        // Learn mode only shows the correct answers
        if (quizType == QuizType.LEARN.quizType)
            answers = answers.filter { it.result }


        // The choice is restored only when this question already has an entry. For example, a size
        // of 3 with questionPosition 3 leaves -1.
        if (userSelectedAnswers.size > questionPosition) {
            selectedIndex = userSelectedAnswers[questionPosition]
        }

    }

    override fun getItemCount(): Int {
        return answers.size
    }

    override fun onBindViewHolder(
        holder: QuizAnswerAdapter.CustomViewHolder,
        position: Int
    ) {
        val item = answers[position]
        holder.setData(this, item, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QuizAnswerAdapter.CustomViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_quiz_answer, parent, false)
        // Stored in a field because setData reads the tick images from it. Creation always runs
        // before binding, so the field is set by then.
        rootManifest = BaseActivity.rootManifest(activity)
        rootManifest?.appOrientation?.let {
            if (rootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)) {
                val landscapeHelper = LandscapeHelper(activity)
                landscapeHelper.setWidthHeight(
                    view, height = R.dimen.landscape_height_quiz_answer
                )
            }
        }
        return CustomViewHolder(view, answers)
    }


    inner class CustomViewHolder(itemView: View, dataSet: List<Answers>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {

        }

        fun setData(
            parent: QuizAnswerAdapter,
            data: Answers,
            position: Int
        ) {


            // Rows start dimmed; the mode branches below may raise the opacity.
            itemView.alpha = 0.5f
            itemView.findViewById<TextView>(R.id.tv_answer).setStyle(
                data.answer,
                quizQAScreen.optionStyle!!,
                true,
                AppUtility.getBiggerFontSize(activity)
            )
            itemView.findViewById<ImageView>(R.id.iv_option)
                .setImageFromFile(data.icon, true)

            itemView.findViewById<LinearLayout>(R.id.ll_parent)
                .setBackgroundFromFile(quizQAScreen.optionImage!!)
            // The tick image depends on correctness, while the mode branches below decide whether
            // it shows.
            itemView.findViewById<ImageView>(R.id.iv_option_check)
                .setImageFromFile(
                    if (data.result) rootManifest?.quizRightTickImage else rootManifest?.quizWrongTickImage,
                    true
                )

            if (quizType == QuizType.REVIEW.quizType) {

                itemView.isEnabled = false
                // With choice 2 and the correct answer at 0, rows 0 and 2 show at full opacity
                // with their ticks, and the other rows stay dimmed with no tick.
                itemView.alpha = if (selectedIndex == position || data.result) 1f else 0.5f
                itemView.findViewById<ImageView>(R.id.iv_option_check).visibility =
                    if ((data.result || position == selectedIndex)) View.VISIBLE else View.GONE
            } else {
                // Learn mode always takes the else branch, so every remaining correct row is
                // bright and shows no tick. In quiz mode only the chosen row brightens.
                if (position != selectedIndex && quizType != QuizType.LEARN.quizType) {
                    itemView.alpha = 0.5f
                } else {
                    itemView.isEnabled = true
                    itemView.alpha = 1f
                    itemView.findViewById<ImageView>(R.id.iv_option_check).visibility = View.GONE

                }
            }



            itemView.setOnClickListener {
                // Skips clicks on rows that no longer have an adapter position. The answer is read
                // at the current position, but the index passed on is the one from binding.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(
                        answers[adapterPosition],
                        position
                    )
                }
            }
        }

    }
}
