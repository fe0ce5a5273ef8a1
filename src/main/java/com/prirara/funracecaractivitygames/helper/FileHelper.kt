package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.util.Log

import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.network.NetworkUtility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.util.Locale

import net.lingala.zip4j.core.ZipFile

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

/**
 * Helper class that will download, extract, copy and delete files.
 *
 * @param context the application context.
 * @property copyDirs copy file or directory from source to destination.
 * @property deleteDir delete the file from mentioned path.
 * @property deleteFile delete the file from provided path.
 * @property download helps to download required file from server.
 * @property extract extract all the files from a zip file.
 */
class FileHelper(private val context: Context) {

    /**
     * Divides by 1024*1024 and keeps two decimals, e.g. 1572864 bytes gives "1.50".
     */
    private fun getBytesToMBString(bytes: Long): String =
        String.format(Locale.ENGLISH, "%.2f", bytes / (1024.00 * 1024.00))

    /**
     * For example, "1.50/3.00 MB".
     */
    private fun getProgressSize(currentBytes: Long, totalBytes: Long): String = "${getBytesToMBString(currentBytes)}/${getBytesToMBString(totalBytes)} MB"

    /**
     * Copies file or directory from source to destination.
     *
     * @param source to copy file from.
     * @param destination to copy file to.
     */
    fun copyDirs(source: File, destination: File) {
        try {
            // Directories are copied recursively; a missing destination folder is created first,
            // one level only.
            if (source.isDirectory) {
                if (!destination.exists()) destination.mkdir()
                val files = source.list()
                if (!files.isNullOrEmpty()) {
                    var i = 0
                    while (i < files.size) {
                        copyDirs(File(source, files[i]), File(destination, files[i]))
                        ++i
                    }
                }
            } else {
                // use closes both streams, also when read or write throws; the exception is only
                // logged.
                FileInputStream(source).use { fileInputStream ->
                    FileOutputStream(destination).use { fileInputStream.copyTo(it) }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("FileTAG", "copyDirs() Exception: --> $exception")
            Log.e("FileTAG", "copyDirs() Source: --> $source")
            Log.e("FileTAG", "copyDirs() Destination: --> $destination")
        }
    }

    /**
     * delete the file from mentioned path.
     *
     * @param file path to delete the file.
     * @return true for directory is deleted, else false.
     */
    fun deleteDir(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list()
            if (!children.isNullOrEmpty()) {
                var i = 0
                while (i < children.size) {
                    val success = deleteDir(File(file, children[i]))
                    // Stops at the first child that fails to delete, leaving the rest of the tree
                    // as it is.
                    if (!success) return false
                    ++i
                }
            }
        }
        return file.delete()
    }

    /**
     * delete the file from provided path.
     *
     * @param filePath path to delete the file.
     */
    fun deleteFile(filePath: String) {
        val file = File(filePath)
        Log.d("FileTAG", "Delete file path: $file")
        if (file.exists()) {
            file.delete()
            Log.d("FileTAG", "File deleted successfully.")
        }
    }

    /**
     * Deletes [file] and its contents, keeping the book zip file; the files directory itself
     * is kept when only the zip file is left in it.
     */
    fun deleteRootDirChildren(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list()
            if (!children.isNullOrEmpty()) {
                var i = 0
                while (i < children.size) {
                    // The book zip is skipped at every level, so a folder still holding it fails
                    // to delete.
                    if (children[i] != "paidKindergartenBook.zip") {
                        val success = deleteRootDirChildren(File(file, children[i]))
                        if (!success) return false
                    }
                    ++i
                }
            }
        }

        // The files directory is kept when the zip is its only remaining child; otherwise delete()
        // on a non-empty folder returns false.
        if (file.absolutePath == context.filesDir.absolutePath) {
            val children = file.list()
            if (!children.isNullOrEmpty() && children.size == 1 && children[0] == "paidKindergartenBook.zip") return true
        }

        return file.delete()
    }

    /**
     * helps to download required file from server.
     *
     * @param url indicates the path to download from server.
     * @param dirPath indicates on which path the file should be saved.
     * @param fileName indicates the name of the file to be saved.
     * @param listener indicates the call back, regarding operations on downloading.
     * @return download id, or -1 when there is no network connection.
     */
    fun download(url: String, dirPath: String = context.filesDir.absolutePath, fileName: String = "paidKindergartenBook.zip", listener: IDownloadListener?): Int {
        Log.d("FileTAG", "Download URL: $url")
        Log.d("FileTAG", "Directory for Save: $dirPath")
        Log.d("FileTAG", "Filename for Save: $fileName")

        // Without a network the listener gets error code -1 and no download starts.
        return if (!NetworkUtility.isConnectedToNetwork(context)) {
            listener?.onError(-1, context.getString(R.string.no_internet))
            -1
        } else {
            val file = File(dirPath)
            // mkdir creates only the last folder, so a missing parent makes the download path
            // unusable.
            if (!file.exists()) file.mkdir()
            PRDownloader.download(url, dirPath, fileName).build()
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Integer percent, e.g. 512 of 2048 bytes gives 25; a totalBytes of zero
                        // would divide by zero.
                        val progressPercent = progress.currentBytes * 100 / progress.totalBytes
                        val progressSize = getProgressSize(progress.currentBytes, progress.totalBytes)
                        listener?.onProgress(progressPercent.toInt(), progressSize)
                    }
                })
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                        Log.d("FileTAG", context.getString(R.string.cancelled))
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The finished path is dirPath, a separator and fileName, the same values
                        // passed to PRDownloader.
                        listener?.onFinish(dirPath.plus(File.separator).plus(fileName))
                    }

                    override fun onError(error: Error?) {
                        val responseCode = error?.responseCode
                        val errorBody = error?.serverErrorMessage ?: ""
                        Log.e("FileTAG", "onError() --> Message: $errorBody")
                        Log.e("FileTAG", "onError() --> Response code: $responseCode")
                        // Only 404 gets its own message; every other code, including null, gets
                        // the generic one.
                        listener?.onError(responseCode, when (responseCode) {
                            HttpURLConnection.HTTP_NOT_FOUND -> context.getString(R.string.error_404)
                            else -> context.getString(R.string.some_unknown_error)
                        })
                    }
                })
        }
    }

    /**
     * extract all the files from a zip file.
     *
     * @param filePath indicates the path of compressed file which should be extracted..
     * @param outputFolderPath indicates the path in which the files should be extracted..
     * @param callback indicates weather extracted or not.
     */
    fun extract(filePath: String, outputFolderPath: String = context.filesDir.absolutePath, callback: ((Boolean) -> Unit)) {
        try {
            Log.d("FileTAG", "Extraction started")
            val zipFile = File(filePath)
            // Opening the zip fails here, synchronously, and reports false; extraction itself runs
            // on a background thread.
            val zip = ZipFile(zipFile)
            Log.d("FileTAG", "Extraction zip path: $zipFile")
            Log.d("FileTAG", "Extraction output folder path: $outputFolderPath")
            doAsync {
                // A failure during extractAll is reported as false too.
                val extracted = try { zip.extractAll(outputFolderPath); true } catch (e: Exception) { false }
                onComplete {
                    // onComplete runs the callback on the UI thread after extraction finishes.
                    callback(extracted)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FileTAG", "extract() Exception: --> $e")
            callback(false)
        }
    }
}
