package com.prirara.funracecaractivitygames.helper

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.prirara.funracecaractivitygames.activities.App

/**
 * TextWatcher that hides an error view while the user types.
 *
 * @property onTextChanged calls [App.onUserInteracted] and then hides [mTvErrorView].
 */
class ErrorTextWatcher(private val activity: Activity, private val mTvErrorView: TextView) : TextWatcher {

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        (activity.application as App).onUserInteracted()
        Validator.hideError(mTvErrorView)
    }
}
