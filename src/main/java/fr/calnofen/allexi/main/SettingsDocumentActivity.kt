/*
 * Displays a document photo upright in an image view, using a file path taken from the intent
 * extras. onCreate checks the extras and the path, then loads a bitmap through PictureUtils sized
 * to the image view's layout params. It reads the file's EXIF orientation and rotates the bitmap
 * before showing it. Every failure point sets the custom error result code and finishes before any
 * image is shown.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import com.welremex.tessa.demo.databinding.ActivitySettingsDocumentBinding
import fr.calnofen.allexi.utils.PictureUtils
import fr.calnofen.allexi.utils.Variables

class SettingsDocumentActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsDocumentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        val extras = intent.extras
        if (extras != null) {
            // Falls back to "Image" as the toolbar title when no type is given.
            val type = extras.getString("type", "Image")
            binding.toolbar.title = type

            val photoPath = extras.getString("photoPath")
            // A null, empty or whitespace-only path aborts with the error code.
            if (photoPath == null || photoPath.isBlank()) {
                setResult(Variables.Intent.ResultCode.RESULT_ERROR, Intent())
                finish()
                return
            }
            val bitmap = PictureUtils.getPic (
                photoPath,
                binding.imgDoc.layoutParams.width,
                binding.imgDoc.layoutParams.height
            )
            // The return after finish() is needed because finish() does not stop onCreate. Without
            // it, the code would go on to read EXIF data and build a bitmap for a picture that
            // failed to load.
            if (bitmap == null) {
                setResult(Variables.Intent.ResultCode.RESULT_ERROR, Intent())
                finish()
                return
            }
            // Rotate the picture according to its EXIF orientation
            val orientation = ExifInterface (photoPath)
                .getAttributeInt (ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            val matrix = Matrix()
            // Only the three pure rotations are handled, and any other value, including mirrored
            // orientations, leaves the matrix as identity. For example, ORIENTATION_ROTATE_90
            // applied to a 400×300 bitmap yields a 300×400 result.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> { matrix.postRotate(90f); }
                ExifInterface.ORIENTATION_ROTATE_180 -> { matrix.postRotate(180f); }
                ExifInterface.ORIENTATION_ROTATE_270 -> { matrix.postRotate(270f); }
            }
            // The last argument turns on filtering while the matrix is applied.
            val rotatedBitmap = Bitmap.createBitmap (
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
            binding.imgDoc.setImageBitmap(rotatedBitmap)

            binding.undo.setOnClickListener {
                binding.imgDoc.resetImageSize()
            }
        }
        else {
            // Reached when the activity was started with no extras at all.
            setResult(Variables.Intent.ResultCode.RESULT_ERROR, Intent())
            finish()
        }
    }
}
