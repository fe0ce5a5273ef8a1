/*
 * Shows a locked-level popup with a background, a close icon and one action button, and reports
 * the action and the final dismissal to host-assigned listeners. An optional Manifest can change
 * the layout: when it says portrait and the host is a BaseActivity, the action button's margin is
 * adjusted. Whether the action also closes the popup depends on dismissOnSingleClick.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.MusicUtility

class LevelLockDialog : DialogFragment {
    var iDialogSingle: IDialogSingle? = null
    var iDialogDismissListener: IDialogDismissListener? = null
    var replayBtn: ImageView? = null
    var backgroundIv: ImageView? = null
    var closeIv: ImageView? = null
    lateinit var mContext: Activity
    var mRootManifest: Manifest? = null
    /**
     * Set this to false to keep the popup open after the action button's listener runs.
     */
    var dismissOnSingleClick: Boolean = true

    /**
     * Fragments are re-created through the no-argument constructor, so a re-created instance has
     * no manifest and skips the orientation layout.
     */
    constructor() : super() {

    }

    @SuppressLint("ValidFragment")
    constructor(manifest: Manifest) : super() {
        mRootManifest = manifest
    }

    /**
     * Needs replayBtn to be found first, so it is called only after the findViewById lookups in
     * onCreateDialog.
     */
    private fun setOrientatedLayout() {
        if ((activity is BaseActivity) &&
            mRootManifest?.appOrientation != null &&
            mRootManifest?.appOrientation == AppOrientation.PORTRAIT
        ) {
            val baseActivity = activity as BaseActivity

            // Passes the landscape_50 dimension resource as the last margin argument, with zeros
            // for the others.
            LandscapeHelper(baseActivity).setViewMargin(
                replayBtn!!,
                0,
                0,
                0,
                R.dimen.landscape_50
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val inflater = activity?.layoutInflater
        val v = inflater!!.inflate(R.layout.dialog_level_lock, null)
        replayBtn = v.findViewById(R.id.play_again)
        closeIv = v.findViewById(R.id.iv_close)
        backgroundIv = v.findViewById(R.id.dialoge_bg)
        if (mRootManifest != null) setOrientatedLayout()
        (activity as? BaseActivity)?.let {
            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/in-app-purchase-bg.jpg")
                .into(backgroundIv!!)
        }
        (activity as? BaseActivity)?.let {
            GlideApp.with(it).load(it.fileDirectoryPath() + "Assets/in-app-purchase-exit.png")
                .into(closeIv!!)
        }
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(v)
        replayBtn!!.setOnClickListener {
            if (iDialogSingle != null)
                iDialogSingle!!.onSingleClick(dialog!!)
            if (dismissOnSingleClick)
                dismiss()
        }
        // Plays the selection sound before closing; it bypasses iDialogSingle, so only the dismiss
        // listener hears about it.
        closeIv!!.setOnClickListener {
            MusicUtility(activity as Activity).onSelection()
            dismiss()
        }
        return builder.create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Unlike the level-complete dialog, this throws if the dialog or window is null, and the
        // popup stays cancelable.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Removes the fragment, then notifies the listener; this.dialog is passed, not the parameter.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (iDialogDismissListener != null)
            iDialogDismissListener!!.onDismissClick(this.dialog)
    }

}
