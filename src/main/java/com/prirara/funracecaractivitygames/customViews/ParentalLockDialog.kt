/*
 * Shows a parental lock: a dialog that spells out a random three-digit code in words and makes the
 * user tap it in on a ten-key pad before the success listener runs. onCreateDialog inflates the
 * layout, then binds the views, styles them from the app's parental lock model, attaches click
 * handlers and draws the code, in that order, because each later step works on view fields that
 * stay null until binding. Digit taps go through onClick to setInputFields, which grows
 * enteredCode, fills the next box and checks the code. Backspace trims the entry through remove.
 * enteredCode and randomNum are the state that the keypad handlers share.
 */
package com.prirara.funracecaractivitygames.customViews

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.models.ParentalLockModel
import com.prirara.funracecaractivitygames.utility.AppUtility.Companion.getBiggerFontSize
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import java.util.ArrayList
import java.util.Random

/**
 * Dialog that asks for a three-digit code, shown as spelled-out digits, before calling the success
 * listener; the code is drawn again each time the dialog is created. A dialog the system re-creates
 * has no success listener, so the right code only closes it.
 */
class ParentalLockDialog() : DialogFragment(), View.OnClickListener {
    /**
     * Set by the secondary constructor and set again in onCreateDialog from the host activity.
     * init, setStylesAndBG and the close sound all read it, so on a re-created dialog none of them
     * may run before onCreateDialog.
     */
    private lateinit var activity: Activity
    private var onSuccessListener: IParentalLockSuccess? = null

    /**
     * Callers use this constructor to pass the listener. The system re-creates fragments through
     * the no-argument primary constructor, which leaves onSuccessListener null.
     */
    constructor(activity: Activity, onSuccessListener: IParentalLockSuccess) : this() {
        this.activity = activity
        this.onSuccessListener = onSuccessListener
    }

    /**
     * Digits typed so far, from 0 to 3 characters; input1Tv..input3Tv always show
     * enteredCode[0]..enteredCode[2].
     */
    private val enteredCode: StringBuilder = StringBuilder()

    /**
     * These view references stay null until initViews runs. Every use goes through ?., so a view
     * that is unbound or missing from the layout is skipped rather than failing.
     */
    private var headingTv: TextView? = null
    private var subHeadingTv: TextView? = null
    private var randomQuestionTv: TextView? = null
    private var closeIv: ImageView? = null
    private var backspaceIv: ImageView? = null
    private var num0Tv: TextView? = null
    private var num1Tv: TextView? = null
    private var num2Tv: TextView? = null
    private var num3Tv: TextView? = null
    private var num4Tv: TextView? = null
    private var num5Tv: TextView? = null
    private var num6Tv: TextView? = null
    private var num7Tv: TextView? = null
    private var num8Tv: TextView? = null
    private var num9Tv: TextView? = null
    private var input1Tv: TextView? = null
    private var input2Tv: TextView? = null
    private var input3Tv: TextView? = null
    private var backgroundIv: ImageView? = null
    /**
     * The code that init draws and isMatched compares against. It lives only in this instance, so
     * a new dialog gets a new code.
     */
    private var randomNum: Int = 0
    /**
     * This is the listener that setInputFields actually calls on a match; setListeners fills it
     * from onSuccessListener.
     */
    private var listner: IParentalLockSuccess? = null

    /**
     * Splits the number into its decimal digits, most significant first: 253 becomes "253", then
     * [2, 5, 3]. init reads exactly three entries, which holds for any value from 100 to 300.
     */
    private fun createArrayFromNumber(number: Int): IntArray {
        return number.toString().toCharArray().map {
            Character.getNumericValue(it)
        }.toIntArray()
    }

    private fun init() {
        // The list index equals the digit, so digitWords[d] is the word for digit d.
        val digitWords: MutableList<String> = ArrayList()
        digitWords.add(activity.getString(R.string.zero))
        digitWords.add(activity.getString(R.string.one))
        digitWords.add(activity.getString(R.string.two))
        digitWords.add(activity.getString(R.string.three))
        digitWords.add(activity.getString(R.string.four))
        digitWords.add(activity.getString(R.string.five))
        digitWords.add(activity.getString(R.string.six))
        digitWords.add(activity.getString(R.string.seven))
        digitWords.add(activity.getString(R.string.eight))
        digitWords.add(activity.getString(R.string.nine))

        // Three-digit code (100..300) shown to the user as spelled-out digits
        randomNum = Random().nextInt(201) + 100
        Log.d("Random", "Number: $randomNum")
        // For randomNum 207, digits is [2, 0, 7], and the question shows the words for two, zero
        // and seven joined by " , ".
        val digits: IntArray = createArrayFromNumber(randomNum)
        randomQuestionTv?.text =
            ("" + digitWords[digits[0]] + " , " + digitWords[digits[1]] + " , " + digitWords[digits[2]])

    }

    /**
     * Binds the fields to the inflated layout. It must run first in onCreateDialog, because
     * styling, listeners and the question text all go through these fields.
     */
    private fun initViews(v: View) {
        backgroundIv = v.findViewById(R.id.iv_background)
        closeIv = v.findViewById(R.id.iv_close)
        headingTv = v.findViewById(R.id.tv_heading)
        subHeadingTv = v.findViewById(R.id.tv_sub_heading)
        randomQuestionTv = v.findViewById(R.id.tv_random_question)
        backspaceIv = v.findViewById(R.id.iv_backspace)
        input1Tv = v.findViewById(R.id.tv_input1)
        input2Tv = v.findViewById(R.id.tv_input2)
        input3Tv = v.findViewById(R.id.tv_input3)
        num1Tv = v.findViewById(R.id.tv_num1)
        num2Tv = v.findViewById(R.id.tv_num2)
        num3Tv = v.findViewById(R.id.tv_num3)
        num4Tv = v.findViewById(R.id.tv_num4)
        num5Tv = v.findViewById(R.id.tv_num5)
        num6Tv = v.findViewById(R.id.tv_num6)
        num7Tv = v.findViewById(R.id.tv_num7)
        num8Tv = v.findViewById(R.id.tv_num8)
        num9Tv = v.findViewById(R.id.tv_num9)
        num0Tv = v.findViewById(R.id.tv_num0)
    }

    /**
     * Compares numerically, so "012" is read as 12. Since randomNum is never below 100, a one- or
     * two-digit entry never matches, and a match needs all three boxes filled with the code's
     * digits.
     */
    private fun isMatched(code: String): Boolean {
        return randomNum == code.toInt()
    }

    /**
     * Removes only the last typed digit and clears its box; nothing happens when enteredCode is empty.
     */
    private fun remove() {
        // Each branch deletes the character at index length - 1 and blanks the box that showed it,
        // which keeps the boxes in step with enteredCode.
        when {
            enteredCode.length == 3 -> {
                enteredCode.deleteCharAt(2)
                input3Tv?.text = ""
            }
            enteredCode.length == 2 -> {
                enteredCode.deleteCharAt(1)
                input2Tv?.text = ""
            }
            enteredCode.length == 1 -> {
                enteredCode.deleteCharAt(0)
                input1Tv?.text = ""
            }
        }
    }

    private fun setInputFields(digit: Int) {
        // A fourth tap is not stored: with three digits already in, the new digit is dropped and
        // only the check below runs again.
        if (enteredCode.length != 3) {
            enteredCode.append(digit.toString())

            if (enteredCode.length < 4) {
                when {
                    enteredCode.length == 1 -> {
                        input1Tv?.text = "" + enteredCode[0]
                    }
                    enteredCode.length == 2 -> {
                        input2Tv?.text = "" + enteredCode[1]
                    }
                    enteredCode.length == 3 -> {
                        input3Tv?.text = "" + enteredCode[2]
                    }
                }
            }

        }
        // Runs after every digit tap, even an ignored one. Example: with code 253, taps 2, 5, 3
        // give "253" and a match. Taps 2, 5, 4 give 254, no match, and the wrong-code toast, which
        // repeats on each further tap until backspace removes a digit.
        if (isMatched(enteredCode.toString())) {
            // The dialog is dismissed before the listener is called, so the listener runs with the
            // lock already closing.
            dismiss()
            listner?.onSuccess()
        } else {
            if (enteredCode.length == 3) {
                Toast.makeText(context, context?.getString(R.string.wrong_code), Toast.LENGTH_LONG)
                    .show()

            }
        }
    }

    private fun setListeners() {
        // Copies the constructor's listener into the field that setInputFields uses. All keypad
        // buttons, close and backspace share this class's onClick, which tells them apart by view
        // id.
        listner = onSuccessListener
        closeIv?.setOnClickListener(this)
        backspaceIv?.setOnClickListener(this)
        num0Tv?.setOnClickListener(this)
        num1Tv?.setOnClickListener(this)
        num2Tv?.setOnClickListener(this)
        num3Tv?.setOnClickListener(this)
        num4Tv?.setOnClickListener(this)
        num5Tv?.setOnClickListener(this)
        num6Tv?.setOnClickListener(this)
        num7Tv?.setOnClickListener(this)
        num8Tv?.setOnClickListener(this)
        num9Tv?.setOnClickListener(this)
    }

    private fun setStylesAndBG() {
        // The model comes from BaseActivity.parentModel for this activity. When it has no parental
        // lock settings, this method changes nothing and the views keep their look from the
        // layout.
        val parentalLockModel: ParentalLockModel? = BaseActivity.parentModel(activity).parentalLockModel
        if (parentalLockModel != null) {
            backgroundIv?.setImageFromFile(parentalLockModel.backgroundImage, true)
            closeIv?.setImageFromFile(parentalLockModel.closeImage, true)
            backspaceIv?.setImageFromFile(parentalLockModel.backspaceImage, true)
            headingTv?.setStyle(
                parentalLockModel.topHeading.name, parentalLockModel.topHeading.style, true,
                getBiggerFontSize(activity)
            )
            subHeadingTv?.setStyle(
                parentalLockModel.subHeading.name, parentalLockModel.subHeading.style, true,
                getBiggerFontSize(activity)
            )
            // The question and answer boxes get an empty first argument here; their text comes
            // later from init and setInputFields.
            randomQuestionTv?.setStyle(
                "", parentalLockModel.randomQuestionTextStyle, true,
                getBiggerFontSize(activity)
            )
            input1Tv?.setBackgroundFromFile(parentalLockModel.ansBg)
            input1Tv?.setStyle(
                "", parentalLockModel.ansTextStyle, true,
                getBiggerFontSize(activity)
            )
            input2Tv?.setBackgroundFromFile(parentalLockModel.ansBg)
            input2Tv?.setStyle(
                "", parentalLockModel.ansTextStyle, true,
                getBiggerFontSize(activity)
            )
            input3Tv?.setBackgroundFromFile(parentalLockModel.ansBg)
            input3Tv?.setStyle(
                "", parentalLockModel.ansTextStyle, true,
                getBiggerFontSize(activity)
            )
            // Each keypad label comes from one of the _0 to _9 string resources, and all keys
            // share numberBg and numberTextStyle.
            num1Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num1Tv?.setStyle(
                activity.getString(R.string._1),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num2Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num2Tv?.setStyle(
                activity.getString(R.string._2),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num3Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num3Tv?.setStyle(
                activity.getString(R.string._3),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num4Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num4Tv?.setStyle(
                activity.getString(R.string._4),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num5Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num5Tv?.setStyle(
                activity.getString(R.string._5),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num6Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num6Tv?.setStyle(
                activity.getString(R.string._6),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num7Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num7Tv?.setStyle(
                activity.getString(R.string._7),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num8Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num8Tv?.setStyle(
                activity.getString(R.string._8),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num9Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num9Tv?.setStyle(
                activity.getString(R.string._9),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
            num0Tv?.setBackgroundFromFile(parentalLockModel.numberBg)
            num0Tv?.setStyle(
                activity.getString(R.string._0),
                parentalLockModel.numberTextStyle, true, getBiggerFontSize(activity)
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                // Plays the selection sound, then closes without calling the listener, so closing
                // never counts as passing the lock.
                MusicUtility(activity).onSelection()
                dismiss()
            }
            R.id.iv_backspace -> {
                // Backspace plays no sound and never closes the dialog.
                remove()
            }
            // Each key id maps to its own digit. Ids not listed here match no branch and do
            // nothing.
            R.id.tv_num0 -> setInputFields(0)
            R.id.tv_num1 -> setInputFields(1)
            R.id.tv_num2 -> setInputFields(2)
            R.id.tv_num3 -> setInputFields(3)
            R.id.tv_num4 -> setInputFields(4)
            R.id.tv_num5 -> setInputFields(5)
            R.id.tv_num6 -> setInputFields(6)
            R.id.tv_num7 -> setInputFields(7)
            R.id.tv_num8 -> setInputFields(8)
            R.id.tv_num9 -> setInputFields(9)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is created and not used; the AlertDialog built below is the one
        // returned.
        super.onCreateDialog(savedInstanceState)
        // The host is the activity callers pass, and the only one a re-created dialog has.
        activity = requireActivity()
        val inflater = activity.layoutInflater
        // Inflated with no parent because the builder, not a container, holds the view.
        val view = inflater.inflate(R.layout.parent_lock_dialog, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setView(view)
        // Order matters: views are bound first, then styled, then given listeners. init runs last,
        // drawing the code and writing the question into the now-bound text view.
        initViews(view)
        setStylesAndBG()
        setListeners()
        init()
        return builder.create()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Adjusts the window of the dialog made in onCreateDialog when dialog is set. The window
        // is centred and given a transparent background, so the default window background does not
        // show behind the layout.
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The no-argument Fragment constructor gives no layout, so super returns null and the
        // dialog keeps the view set on its builder.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
