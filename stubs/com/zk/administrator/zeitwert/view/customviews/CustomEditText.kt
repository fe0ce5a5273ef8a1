// Stand-in for com.zk.administrator.zeitwert.view.customviews.CustomEditText (a custom view from
// another project, not served by any registry). An AppCompatEditText that keeps the system soft
// keyboard shut (the app types into it through its own bottom-sheet keyboard) and tells its
// KeyboardListener about focus changes, the IME "done" action and user interaction (touch, typing).
package com.zk.administrator.zeitwert.view.customviews

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText {

    /** What the app implements (FillInTheBlankFragment) and sets with setOnKeyboardListener. */
    interface KeyboardListener {
        /** [ctrl] is true when [inputField] gained focus, false when it lost it. */
        fun onFocusChange(ctrl: Boolean, inputField: EditText)

        /** The IME action "done" arrived (e.g. from the app's keyboard via the InputConnection). */
        fun onImeDone(ifDoneClicked: Boolean)

        /** The user touched the field or typed into it. */
        fun onUserInteraction()
    }

    private var keyboardListener: KeyboardListener? = null

    constructor(context: Context) : super(context) {
        keepSystemKeyboardShut()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        keepSystemKeyboardShut()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        keepSystemKeyboardShut()
    }

    fun setOnKeyboardListener(listener: KeyboardListener) {
        keyboardListener = listener
    }

    private fun keepSystemKeyboardShut() {
        if (Build.VERSION.SDK_INT >= 21) {
            showSoftInputOnFocus = false
        }
    }

    private fun hideSystemKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) hideSystemKeyboard()
        keyboardListener?.onFocusChange(focused, this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        keyboardListener?.onUserInteraction()
        val handled = super.onTouchEvent(event)
        hideSystemKeyboard()
        return handled
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            keyboardListener?.onImeDone(true)
        }
        super.onEditorAction(actionCode)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Only text typed into the focused field counts as interaction, not text set by code.
        // (Also called from the superclass constructor, before keyboardListener is assigned.)
        if (hasFocus()) keyboardListener?.onUserInteraction()
    }
}
