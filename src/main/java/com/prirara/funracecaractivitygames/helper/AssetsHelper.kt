package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

/**
 * Helper class that provides URI related methods. We can get Assets URI and Assets Bitmap from URI.
 *
 * @property context application context to access application-specific resources.
 * @property fileDirectoryPath Internal storage folder path.
 * @property stringToUri converts String into Uri(Uniform Resource Identifier).
 * @property uriFromFile creates URI from the absolute path of specific constant file.
 * @property uriToBitmap creates Bitmap from URI.
 */
class AssetsHelper(private val context: Context) {

    /**
     * Internal storage folder path.
     *
     * @return folder path.
     */
    fun fileDirectoryPath(): String = context.filesDir.absolutePath.plus(File.separator)

    /**
     * converts String into Uri(Uniform Resource Identifier).
     *
     * @param path the String to be encoded into Uri.
     * @return Uri corresponding to path.
     */
    fun stringToUri(path: String): Uri = Uri.parse(path)

    /**
     * creates URI from the absolute path of specific constant file.
     *
     * @param fileName name of the file found at Assets folder.
     * @return URI from the absolute path.
     */
    fun uriFromFile(fileName: String): Uri {
        // The path is filesDir plus "Assets/" plus the name, e.g. ".../files/Assets/car.png".
        val file = File("".plus(fileDirectoryPath()).plus("Assets/").plus(fileName))
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // This authority must match the provider declared in the manifest, or getUriForFile
            // throws.
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        else Uri.fromFile(file)
    }

    /**
     * creates Bitmap from URI.
     *
     * @param selectedFileUri URI from which Bitmap should be created.
     * @return Bitmap, by converting given [selectedFileUri].
     */
    fun uriToBitmap(selectedFileUri: Uri): Bitmap? = try {
        // Returns null when the URI cannot be opened; the assertion then throws and the catch
        // returns null.
        val parcelFileDescriptor = context.contentResolver.openFileDescriptor(selectedFileUri, "r")
        val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        // The descriptor is closed only when decoding returns; if decoding throws, it stays open.
        parcelFileDescriptor.close()
        image
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
