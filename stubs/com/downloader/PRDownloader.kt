// Stand-in for PRDownloader (com.downloader.PRDownloader, not served by any registry).
// Only what the app calls: initialize(context), download(url, dirPath, fileName).build()
// .setOnProgressListener(..).setOnCancelListener(..).start(OnDownloadListener) -> id, cancel(id).
// A real HTTP GET (HttpURLConnection) on a background thread writes dirPath/fileName; progress,
// completion, cancel and errors are reported on the main thread. A non-2xx answer is an Error with
// that response code and the server's error body (or status message).
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object PRDownloader {
    internal val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }
    internal val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    internal val running = ConcurrentHashMap<Int, DownloadRequest>()
    private val nextId = AtomicInteger(1)

    @Volatile
    internal var appContext: Context? = null

    @JvmStatic
    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String): DownloadRequestBuilder =
        DownloadRequestBuilder(url, dirPath, fileName)

    /** Stops the download with this id; its partial file is deleted and onCancel is called. */
    @JvmStatic
    fun cancel(downloadId: Int) {
        running[downloadId]?.cancelled = true
    }

    internal fun newId(): Int = nextId.getAndIncrement()
}

class DownloadRequestBuilder internal constructor(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    fun build(): DownloadRequest = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest internal constructor(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    private var progressListener: OnProgressListener? = null
    private var cancelListener: OnCancelListener? = null

    @Volatile
    internal var cancelled = false

    fun setOnProgressListener(listener: OnProgressListener?): DownloadRequest {
        progressListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelListener?): DownloadRequest {
        cancelListener = listener
        return this
    }

    /** Starts the download and returns its id (for [PRDownloader.cancel]). */
    fun start(listener: OnDownloadListener?): Int {
        val id = PRDownloader.newId()
        PRDownloader.running[id] = this
        PRDownloader.executor.execute {
            try {
                run(listener)
            } finally {
                PRDownloader.running.remove(id)
            }
        }
        return id
    }

    private fun post(block: () -> Unit) {
        PRDownloader.mainHandler.post(block)
    }

    private fun run(listener: OnDownloadListener?) {
        // This stub writes straight into dirPath/fileName and always fetches from the first byte,
        // so a partial file sits under the final name until it is deleted. The real PRDownloader
        // downloads into a separate temporary file, can resume it with a Range request, and
        // renames it only when the download is complete.
        val target = File(dirPath, fileName)
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 20_000
            connection.readTimeout = 20_000
            connection.instanceFollowRedirects = true
            val code = connection.responseCode
            if (code !in 200..299) {
                val body = try {
                    connection.errorStream?.bufferedReader()?.use { it.readText() }
                } catch (e: IOException) {
                    null
                }
                val message = if (body.isNullOrEmpty()) connection.responseMessage ?: "" else body
                post { listener?.onError(Error(code, message)) }
                return
            }
            val total = connection.contentLength.toLong()
            target.parentFile?.mkdirs()
            var written = 0L
            var lastReport = 0L
            connection.inputStream.use { input ->
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        if (cancelled) break
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        written += n
                        val now = SystemClock.uptimeMillis()
                        // The app divides by totalBytes, so progress is only reported when the
                        // server gave a length; at most every 100 ms.
                        if (total > 0 && now - lastReport >= 100) {
                            lastReport = now
                            val progress = Progress(written, total)
                            post { progressListener?.onProgress(progress) }
                        }
                    }
                }
            }
            if (cancelled) {
                target.delete()
                post { cancelListener?.onCancel() }
                return
            }
            if (total > 0) {
                val progress = Progress(written, total)
                post { progressListener?.onProgress(progress) }
            }
            post { listener?.onDownloadComplete() }
        } catch (e: Exception) {
            target.delete()
            if (cancelled) {
                post { cancelListener?.onCancel() }
            } else {
                val message = e.message ?: e.toString()
                post { listener?.onError(Error(0, message)) }
            }
        } finally {
            connection?.disconnect()
        }
    }
}
