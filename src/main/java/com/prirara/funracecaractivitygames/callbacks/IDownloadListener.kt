/*
 * Callback that reports a download's failure, its finished file path, or its progress.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IDownloadListener {
    fun onError(responseCode: Int?, errorMsg: String)
    fun onFinish(filePath: String)
    fun onProgress(progressPercent: Int,progressSize:String)
}
