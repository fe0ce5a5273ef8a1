/*
 * Static helpers for input forms: showError shows a message on an error label and focuses the
 * field, hideError hides and clears that label, and isEmailValid regex-checks an address.
 */
package com.prirara.funracecaractivitygames.helper

import android.view.View
import android.widget.EditText
import android.widget.TextView

class Validator {
    companion object {
        @JvmStatic
        fun showError(editText: EditText, errMessage: String?, errorTextView: TextView) {
            errorTextView.visibility = View.VISIBLE
            errorTextView.text = errMessage
            editText.requestFocus()
        }

        @JvmStatic
        fun hideError(errorTextView: TextView){
            errorTextView.visibility = View.GONE
            errorTextView.text = ""
        }

        @JvmStatic
        fun isEmailValid(email: String): Boolean {
            val emailRegex =
                Regex("^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-zA-Z]{2,})$")

            // matches tests the entire string, so leading or trailing spaces make it fail.
            return emailRegex.matches(email)
        }
    }


}
