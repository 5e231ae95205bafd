/*
 * Tracks one picture for a document type through two paths: tempAbsolutePath for a picture not yet
 * kept and absolutePath for the kept one, with an empty string meaning no file. savePicture
 * promotes temp to kept, while deletePicture, deleteTemp and reset remove files through
 * PictureUtils and clear the paths. exists, file and getBitmap read only absolutePath.
 */
package fr.calnofen.allexi.model

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import fr.calnofen.allexi.main.AccountActivity
import fr.calnofen.allexi.utils.PictureUtils
import fr.calnofen.allexi.utils.Utils
import java.io.File

class Document(type: AccountActivity.DocumentType) {

    var type: AccountActivity.DocumentType? = type

    var absolutePath = ""
    var tempAbsolutePath = ""

    fun exists(): Boolean {
        return if (absolutePath.isNotBlank())
            File(absolutePath).exists()
        else
            false
    }

    /**
     * When a kept path is set, the kept file is deleted and the temp path is only cleared;
     * otherwise a set temp file is deleted.
     */
    fun reset() {
        if (absolutePath.isNotBlank()) {
            deletePicture()
            tempAbsolutePath = ""
        } else if (tempAbsolutePath.isNotBlank()) {
            deleteTemp()
        }
    }

    fun deletePicture() {
        PictureUtils.deletePic(absolutePath)
        absolutePath = ""
    }

    fun deleteTemp() {
        PictureUtils.deletePic(tempAbsolutePath)
        tempAbsolutePath = ""
    }

    /**
     * Builds a file Uri from absolutePath without calling exists() first.
     */
    fun getBitmap(contentResolver: ContentResolver): Bitmap {
        val uri = Uri.fromFile(File(absolutePath))
        return Utils.decodeBitmap(contentResolver, uri)
    }

    /**
     * Null when the path is blank or the file is not on disk.
     */
    val file: File? get() = if (exists()) File(absolutePath) else null

    /**
     * Only the path strings change; no file is copied or moved on disk.
     */
    fun savePicture() {
        absolutePath = tempAbsolutePath
        tempAbsolutePath = ""
    }
}
