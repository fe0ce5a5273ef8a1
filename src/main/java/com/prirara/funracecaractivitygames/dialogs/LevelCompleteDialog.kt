/*
 * Builds the level-complete popup as an AlertDialog from an inflated layout and hands button taps
 * to callback interfaces that the host assigns. The constructor values decide which extra controls
 * appear: quiz mode on the "Fill In The Blank Activity" tag adds the score, and learn or quiz mode
 * on that tag adds the reload and right buttons. Button images are loaded with Glide from the
 * host's file directory, but only when the host is a BaseActivity. The callback fields are read
 * when a button is tapped, so they can be set any time before that.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.TextStyle
import com.prirara.funracecaractivitygames.utility.setStyle

class LevelCompleteDialog(
    var mTag: String = "",
    var mScore: String? = null,
    var mQuizType: Int = -1
) : DialogFragment() {
    /**
     * Replay and next go to onLeftClick and onRightClick, and the dialog then closes itself.
     */
    var iDialogDouble: IDialogDouble? = null
    /**
     * Reload tap target; the dialog stays open, so the listener decides whether to dismiss it.
     */
    var iDialogReplay: IDialogReplay? = null
    /**
     * Right-button tap target; like reload, this does not dismiss the dialog.
     */
    var iDialogRight: IDialogSingle? = null
    var nextBtn: ImageView? = null
    var reloadBtn: ImageView? = null
    var backgroundIv: ImageView? = null
    var replayBtn: ImageView? = null
    var homeSpace: Space? = null
    var tvScore: TextView? = null
    var rightBtn: ImageView? = null
    var rightBtnSpace: Space? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val inflater = activity?.layoutInflater
        val v = inflater!!.inflate(R.layout.dialog_level_complete, null)
        rightBtnSpace = v.findViewById(R.id.right_btn_space)
        rightBtn = v.findViewById(R.id.btn_right)
        replayBtn = v.findViewById(R.id.play_again)
        nextBtn = v.findViewById(R.id.next_level)
        reloadBtn = v.findViewById(R.id.home)
        backgroundIv = v.findViewById(R.id.dialoge_bg)
        homeSpace = v.findViewById(R.id.home_space)
        tvScore = v.findViewById(R.id.tv_score)
        // The score is appended after the layout's existing label text, so a label "Score" and an
        // mScore of "8" show as "Score 8".
        if (mTag == "Fill In The Blank Activity" && mQuizType == QuizType.QUIZ.quizType) {
            val textStyle = TextStyle(
                "Raleway-Black",
                45,
                "#ffffff", 1.0
            )
            tvScore?.setStyle(
                "${tvScore?.text.toString()} $mScore",
                textStyle
            )
            tvScore?.visibility = View.VISIBLE
        }
        // This is a wider check than the score one: learn mode also gets reload and right buttons,
        // while other tags or quiz types keep the layout's default visibility.
        if (mTag == "Fill In The Blank Activity" && (mQuizType==QuizType.LEARN.quizType|| mQuizType == QuizType.QUIZ.quizType)) {
            reloadBtn?.visibility = View.VISIBLE
            homeSpace?.visibility = View.VISIBLE
            rightBtn?.visibility = View.VISIBLE
            rightBtnSpace?.visibility = View.VISIBLE

        }
        (activity as? BaseActivity)?.let {
            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/activities/popup_bg.png")
                .into(backgroundIv!!)

            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/activities/popup-next.png")
                .into(nextBtn!!)

            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/activities/popup-replay.png")
                .into(replayBtn!!)

            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/activities/popup-reload.png")
                .into(reloadBtn!!)

            // In learn mode the right button shows a take-quiz image; in every other case it shows
            // the share image.
            val rightImagePath =
                if (mTag == "Fill In The Blank Activity" && mQuizType == QuizType.LEARN.quizType)
                    "activities/popup-takequiz.png" else "share_image.png"

            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/$rightImagePath")
                .into(rightBtn!!)

        }

        // activity!! throws if the fragment is not attached when the dialog is built.
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(v)

        // The listeners pass the fragment's dialog, which exists only after onCreateDialog
        // returns, so the dialog!! calls are safe at tap time.
        rightBtn!!.setOnClickListener {
            if (iDialogRight != null)
                iDialogRight!!.onSingleClick(dialog!!)
        }
        replayBtn!!.setOnClickListener {
            if (iDialogDouble != null)
                iDialogDouble!!.onLeftClick(dialog!!)
            dismiss()
        }
        nextBtn!!.setOnClickListener {
            if (iDialogDouble != null)
                iDialogDouble!!.onRightClick(dialog!!)
            dismiss()
        }
        reloadBtn!!.setOnClickListener {
            if (iDialogReplay != null)
                iDialogReplay!!.onReplay(dialog!!)
        }
        return builder.create()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // onCreateView runs after onCreateDialog, so the dialog and window exist here for the
        // transparent background and the no-cancel settings.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        // With this and touch-outside disabled, back and outside taps do nothing, so the dialog
        // closes only through its buttons or the host.
        isCancelable = false

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
