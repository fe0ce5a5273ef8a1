/*
 * Unpacks archives in three stages during construction, synchronously on the calling thread. The
 * given zip goes into the destination, then Assets.zip and Module.zip, which are expected to sit
 * there after the first stage, are unpacked into the same folder.
 */
package com.prirara.funracecaractivitygames.utility

import java.io.File
import java.io.IOException

import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader

class DecompressZip (private var zip: File,
                     private var destinationFolderPath: String,
                     private var callback: (status: Int) -> Unit){

    init {
        unZip(zip,destinationFolderPath)
    }

    private fun unZip(targetZipFilePath: File, destinationFolderPath: String) {
        try {
            unZipAction(targetZipFilePath,destinationFolderPath,0)
            unZipAction(File(destinationFolderPath,"Assets.zip"),destinationFolderPath,1)
            unZipAction(File(destinationFolderPath,"Module.zip"),destinationFolderPath,2)
        } catch (e: Exception) { // if any error occurs
            e.printStackTrace()
            throw e
        }
    }

    private fun unZipAction(targetZipFilePath: File, destinationFolderPath: String,status: Int) {
        // Status is reported before a stage starts: 0 outer archive, 1 Assets.zip, 2 Module.zip;
        // a failed stage ends the extraction and its exception reaches the caller.
        callback.invoke(status)
        val zipFile = ZipFile(targetZipFilePath)
        val baseDir = File(destinationFolderPath).canonicalFile
        // Every entry must resolve to the destination or somewhere under it before anything is
        // extracted. The appended separator stops a sibling folder such as out2 from passing for
        // out.
        for (header in zipFile.fileHeaders) {
            val entryName = (header as FileHeader).fileName
            val target = File(baseDir, entryName).canonicalFile
            if (target != baseDir && !target.path.startsWith(baseDir.path + File.separator)) {
                throw IOException("Zip entry is outside of the target directory: $entryName")
            }
        }
        zipFile.extractAll(destinationFolderPath)
    }
}
