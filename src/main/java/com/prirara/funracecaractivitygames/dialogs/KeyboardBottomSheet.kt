/*
 * Shows a custom on-screen keyboard as a bottom sheet that writes taps into an InputConnection
 * supplied by the host. When the view is created, the sheet is forced open, a key list is built
 * from keyboardType and keyboardMode, and a grid adapter is installed. Each tap goes through
 * onKeyClick, which commits or deletes text, rebuilds the board for shift or layout, or fires
 * Done. setInputConnection must be called before taps have any effect.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.KeyboardAdapter
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.KeyboardMode
import com.prirara.funracecaractivitygames.enums.KeyboardType
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility

/**
 * The callbacks default to no-ops; onKeyPressed follows a committed character and onBackPressed
 * follows a backspace.
 */
class KeyboardBottomSheet(
    manifest: Manifest? = null,
    keyboardType: String = "",
    private val onKeyPressed: (Boolean) -> Unit = {},
    private val onBackPressed: (Boolean) -> Unit = {},
    private val onDismissListener: () -> Unit = {}
) : BottomSheetDialogFragment() {

    // While this is null, every key tap is ignored.
    private var inputConnection: InputConnection? = null
    private var mManifest = manifest
    private var keyboardType: String = keyboardType
    // Only changeKeyboardMode flips it between QWERTY and ALPHABETICAL.
    private var keyboardMode: String = KeyboardMode.QWERTY
    // These 28 keys are in row order, with backspace and shift after 'l'; with the two appended
    // keys that makes 30 cells, which is three rows at span 10.
    private val QWERTY_KEYS = arrayOf(
        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
        'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', '←', '⇪',
        'z', 'x', 'c', 'v', 'b', 'n', 'm'
    )
    // The same 28 keys in a to z order.
    private val ALPHABETICAL_KEYS = arrayOf(
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
        'm', 'n', 'o', 'p', 'q', 'r', 's', '←', '⇪', 't', 'u',
        'v', 'w', 'x', 'y', 'z'
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme applies before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.keyboard_layout, container, false)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Set the bottom sheet to be completely visible

        setFullKeyboardShow(view)

        // Needs the inflated view, since setAdapter finds rv_keyboard through it.
        init()

        (context as? BaseActivity)?.hideSystemUI()
    }

    // The listener is never removed, so each layout pass re-installs the callback and re-expands
    // the sheet.
    private fun setFullKeyboardShow(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Assumes a BottomSheetDialog that contains the material design_bottom_sheet
                // container; otherwise the cast or the !! throws.
                val dialog: BottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet: FrameLayout =
                    dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
                behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }

                    // With a peek height of 0, collapsing would show nothing, so a downward drag
                    // to collapsed closes the keyboard.
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dismiss()
                        }
                    }
                })
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.peekHeight = 0
            }
        })
    }

    private fun init() {
        setAdapter(getListForKeyboard())
    }

    // Any other keyboardType yields an empty grid, and the alphabet board always starts in lower
    // case.
    private fun getListForKeyboard(): ArrayList<String> {
        val list = ArrayList<String>()
        when (keyboardType) {
            KeyboardType.NUMERIC -> setNumericKeyboard(list)
            KeyboardType.ALPHABET -> lowerCaseList(list)
        }
        return list
    }

    private fun setNumericKeyboard(keyList: ArrayList<String>) {
        // Yields 12 keys: digits 0 to 9, then backspace and Done, which is one row at span 12 or
        // two rows at span 6.
        for (i in 0..11) {
            when (i) {
                10 -> keyList.add("←")
                11 -> keyList.add("Done")
                else -> keyList.add(i.toString())
            }
        }
    }

    // Lowercasing leaves '←' and '⇪' unchanged, so this board shows the shift key that switches to
    // upper case.
    private fun lowerCaseList(keyList: ArrayList<String>) {
        val keys = getKeysArray()
        for (key in keys) {
            keyList.add(key.lowercaseChar().toString())
        }
        keyList.add("⌨")
        keyList.add("Done")
    }

    private fun upperCaseList(keyList: ArrayList<String>) {
        val keys = getKeysArray()
        for (key in keys) {
            when (key) {
                // The '⬆' key maps back to the lower-case board in onKeyClick.
                SHIFT_KEY -> keyList.add("⬆")
                else -> keyList.add(key.uppercaseChar().toString())
            }
        }
        keyList.add("⌨")
        keyList.add("Done")
    }

    // Rebuilds through getListForKeyboard, so switching layout resets the alphabet board to lower
    // case.
    private fun changeKeyboardMode() {
        keyboardMode = if (keyboardMode == KeyboardMode.QWERTY) KeyboardMode.ALPHABETICAL else KeyboardMode.QWERTY
        setAdapter(getListForKeyboard())
        view!!.findViewById<RecyclerView>(R.id.rv_keyboard).adapter?.notifyDataSetChanged()
        context?.let {
            AppUtility.showToast(
                it,
                it.getString(R.string.keyboard_switched, keyboardMode)
            )
        }
    }

    private fun changeBoardToAccordingToCase(isUpperCase: Boolean) {
        val keyList = ArrayList<String>()
        if (isUpperCase) {
            upperCaseList(keyList)
        } else {
            lowerCaseList(keyList)
        }
        setAdapter(keyList)
        view!!.findViewById<RecyclerView>(R.id.rv_keyboard).adapter?.notifyDataSetChanged()
    }

    private fun getKeysArray(): Array<Char> {
        return if (keyboardMode == KeyboardMode.QWERTY) QWERTY_KEYS else ALPHABETICAL_KEYS
    }

    // Defaults to 6; it is 12 for numeric or 10 for alphabet only when the device is in landscape
    // and the manifest declares LANDSCAPE. For example, a portrait alphabet board gives 6, so its
    // 30 keys form five rows.
    private fun getSpanCount(): Int {
        var spanCount = 6
        val config = resources.configuration
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && mManifest?.appOrientation != null) {
            if (mManifest?.appOrientation!! == AppOrientation.LANDSCAPE) {
                if (keyboardType == KeyboardType.NUMERIC) spanCount = 12
                else spanCount = 10
            }
        }
        return spanCount
    }

    // Builds a fresh adapter on each call; the click lambda captures this keyList, so positions
    // index the list just built.
    private fun setAdapter(keyList: ArrayList<String>) {
        view!!.findViewById<RecyclerView>(R.id.rv_keyboard).adapter =
            KeyboardAdapter(
                keyList,
                context!!,
                { position -> onKeyClick(keyList[position]) })
        view!!.findViewById<RecyclerView>(R.id.rv_keyboard).layoutManager =
            GridLayoutManager(context, getSpanCount(), GridLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rv_keyboard).setHasFixedSize(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener.invoke()
    }

    private fun onKeyClick(key: String) {
        // This also blocks the shift and layout keys, not just text.
        if (inputConnection == null) return

        // Done fires the editor action without calling onKeyPressed.
        when (key) {
            "Done" -> inputConnection?.performEditorAction(EditorInfo.IME_ACTION_DONE)
            // Handle backspace key
            "←" -> {
                // With no selection, one character before the cursor is deleted; otherwise
                // committing empty text replaces the selection.
                if (TextUtils.isEmpty(inputConnection?.getSelectedText(0)))
                    inputConnection?.deleteSurroundingText(1, 0)
                else
                    inputConnection?.commitText("", 1)
                onBackPressed.invoke(true)
            }
            // Handle shift key

            "⬆" -> {
                changeBoardToAccordingToCase(false)
            }

            "⇪" -> {
                changeBoardToAccordingToCase(true)
            }

            "⌨" -> {
                changeKeyboardMode()
            }

            else -> {
                inputConnection?.commitText(key, 1)
                onKeyPressed.invoke(true)
            }
        }
    }

    // Must be called before any tap has an effect.
    fun setInputConnection(ic: InputConnection) {
        inputConnection = ic
    }

    // Takes effect at the next getListForKeyboard call and also changes the span count.
    fun setKeyboardType(keyboardType: String) {
        this.keyboardType = keyboardType
    }

    companion object {
        /**
         * Matches the shift entry in both key arrays.
         */
        private const val SHIFT_KEY = '⇪'
    }
}
