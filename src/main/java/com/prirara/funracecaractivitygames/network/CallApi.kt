package com.prirara.funracecaractivitygames.network

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.util.Log

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.IOException

/**
 * Runs Retrofit calls for a screen and reports each result to [response] with the endpoint tag
 * given to [callService]. While calls run, a non-cancelable progress dialog shows
 * [LoadingMessage], but only when [context] is an Activity that is not finishing; it is dismissed
 * when the last running call ends.
 */
class CallApi(private val context: Context, private val response: IResponse) {

    /** Text of the progress dialog; set before callService. */
    var LoadingMessage: String = ""

    private var mProgressDialog: ProgressDialog? = null
    /**
     * Counts calls still in flight, so the shared dialog closes only after the last one ends.
     */
    private var mRunningCalls = 0

    /**
     * Enqueues [call]. Retrofit delivers the callback on the main thread, where:
     * 2xx → onSuccess(body text), another status → onError(error body or status message),
     * no response or an unreadable body → onFailed.
     */
    fun callService(call: Call<ResponseBody>, endPoint: String) {
        showProgress()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, result: Response<ResponseBody>) {
                dismissProgress()
                if (result.isSuccessful) {
                    val body = try {
                        // A 2xx without a body, such as 204, reaches onSuccess as null.
                        result.body()?.string()
                    } catch (e: IOException) {
                        Log.e(TAG, "[$endPoint] unreadable body: $e")
                        response.onFailed(e, endPoint)
                        // Returns so each call reports exactly one result.
                        return
                    }
                    response.onSuccess(body, endPoint)
                } else {
                    val errorBody = try {
                        result.errorBody()?.string()
                    } catch (e: IOException) {
                        null
                    }
                    // An empty error body falls back to the status line's message, such as "Not
                    // Found" for a 404.
                    val error = if (errorBody.isNullOrEmpty()) result.message() else errorBody
                    Log.e(TAG, "[$endPoint] HTTP ${result.code()}: $error")
                    response.onError(error, endPoint)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                dismissProgress()
                Log.e(TAG, "[$endPoint] failed: $t")
                response.onFailed(t, endPoint)
            }
        })
    }

    /**
     * isDestroyed exists only from API 17. Below that, only isFinishing is checked.
     */
    private fun isDestroyed(activity: Activity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed

    private fun showProgress() {
        // Counted before the Activity checks, so every dismissProgress has a matching increment
        // even when no dialog is shown.
        mRunningCalls++
        val activity = context as? Activity ?: return
        if (activity.isFinishing || isDestroyed(activity)) return
        try {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog(context).apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
            }
            // The message is reset on each call, so a changed LoadingMessage shows on a dialog
            // that is already open.
            mProgressDialog?.setMessage(LoadingMessage)
            if (mProgressDialog?.isShowing == false) mProgressDialog?.show()
        } catch (e: Exception) {
            // The window may be gone between the check and show()
            Log.e(TAG, "showProgress(): $e")
        }
    }

    private fun dismissProgress() {
        // Never goes below zero.
        if (mRunningCalls > 0) mRunningCalls--
        if (mRunningCalls > 0) return
        val dialog = mProgressDialog ?: return
        // Cleared before dismissing, so the next call builds a new dialog.
        mProgressDialog = null
        try {
            // A finishing activity still has its window; a destroyed one has none left to leave.
            val activity = context as? Activity
            if (dialog.isShowing && (activity == null || !isDestroyed(activity))) dialog.dismiss()
        } catch (e: Exception) {
            Log.e(TAG, "dismissProgress(): $e")
        }
    }

    companion object {
        private const val TAG = "ApiTAG"
    }
}
