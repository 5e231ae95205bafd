/*
 * Creates files under the app-specific external folders. It also turns a picked image Uri into a
 * filesystem path by copying the image's content into a fresh JPEG there. getRealPathFromURI
 * builds on createImageFile, and every failure along that path ends as null with a log line.
 */
package fr.calnofen.allexi.utils

import android.content.Context
import android.net.Uri
import android.os.Environment

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Files in the app's own folders of the external storage. The manifest's FileProvider
 * ("fr.alloangerstaxi.android.receipt") shares the roots of both: external-files-path and
 * external-cache-path.
 */
object ExternalStorageUtil {

    private const val TAG = "ExternalStorageUtil"

    /**
     * Creates an empty JPEG file named from the time and a random number, e.g.
     * JPEG_20240131_142501_5551234.jpg, in the folder of getExternalFilesDir. Null when the
     * storage is not available.
     */
    @Throws(IOException::class)
    fun createImageFile(folder: String, context: Context): File? {
        // getExternalFilesDir returns null when shared storage is unavailable, which ends the call
        // before any file is made.
        val dir = context.getExternalFilesDir(folder) ?: return null
        if (!dir.exists() && !dir.mkdirs()) return null
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(Date())
        // createTempFile inserts its own random digits between the prefix and the suffix, so two
        // calls in the same second still get different names.
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", dir)
    }

    /**
     * The app's cache folder on the external storage (null when it is not available).
     */
    fun getPrivateCacheExternalStorageBaseDir(context: Context): File? = context.externalCacheDir

    fun isExternalStorageMounted(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * A path the app may read and later delete (Document.reset deletes it): a file Uri gives its
     * own path; the content of any other Uri (the gallery picker's) is copied into a new JPEG of
     * the app's pictures folder. Null when it can't be read.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return try {
            val file = createImageFile(Environment.DIRECTORY_PICTURES, context) ?: return null
            // A null stream leaves copied null, and the empty JPEG created above is deleted before
            // null is returned.
            val copied = context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            if (copied == null) {
                file.delete()
                null
            } else {
                file.absolutePath
            }
        } catch (e: Exception) {
            Utils.loge(TAG, "Impossible de copier l'image : ${e.message}")
            null
        }
    }
}
