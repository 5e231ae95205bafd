/*
 * Loads image files scaled down toward a target size, deletes them, and converts bitmaps to JPEG
 * bytes, to Base64 and back. The nullable Bitmap overload of encodeTobase64 goes through
 * encodeToByteArray before Base64 encoding, and decodeBase64 turns such a Base64 string back into
 * a Bitmap.
 */
package fr.calnofen.allexi.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import fr.calnofen.allexi.utils.Utils.loge

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.math.max
import kotlin.math.min

object PictureUtils {
	
	const val TAG = "PictureUtils"
	fun getPic(photoPath: String, width: Int, height: Int): Bitmap? {
		// A zero width or height returns null before it could be used as a divisor below.
		if(width == 0 || height == 0) return null
		// Obtient les dimensions de l'image
		val bmOptions = BitmapFactory.Options()
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		bmOptions.inJustDecodeBounds = true
		BitmapFactory.decodeFile(photoPath, bmOptions)
		val photoW = bmOptions.outWidth
		val photoH = bmOptions.outHeight
		
		
		// Determiner l'echantillonage
		val scaleFactor = max(1, min(photoW/width, photoH/height))
		
		// Decoder l'image
		bmOptions.inJustDecodeBounds = false
		// The sample size is the smaller integer ratio, never below 1: a 4000x3000 photo for
		// 1000x1000 gives min(4,3)=3, about 1333x1000, and the decoder may round it down to a
		// power of two.
		bmOptions.inSampleSize = scaleFactor
		
		return BitmapFactory.decodeFile(photoPath, bmOptions)
	}
	
	fun deletePic(photoPath: String) {
		File(photoPath).delete()
	}
	
	fun encodeTobase64(image: Bitmap?): ByteArray? {
		if(image == null) return null
		val imageBytes = encodeToByteArray(image)
		// Base64.DEFAULT inserts line breaks into the encoded output.
		val imageEncoded = imageBytes?.let { Base64.encode(it, Base64.DEFAULT) }
		loge(TAG, "Bitmap to byteArray base64\nTaille de l'image : ${imageEncoded?.size}")
		return imageEncoded
	}
	
	fun encodeTobase64(b: ByteArray): String {
		val imageEncoded = Base64.encodeToString(b, Base64.DEFAULT)
		loge(TAG, "ByteArray to string base64\nTaille de l'image : ${imageEncoded.length}")
		return imageEncoded
	}
	
	fun encodeToByteArray(image: Bitmap?): ByteArray? {
		if(image == null) return null
		val baos = ByteArrayOutputStream()
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
		val imageBytes = baos.toByteArray()
		loge(TAG, "Bitmap to byteArray\nTaille de l'image : ${imageBytes.size}")
		return imageBytes
	}
	
	fun decodeBase64(input: String?): Bitmap? {
		// The flag 0 is the same as Base64.DEFAULT.
		val decodedByte = Base64.decode(input, 0)
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
	}
}
