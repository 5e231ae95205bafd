/*
 * Reads theme-related values from a Context or Resources: whether night mode is on, the resource
 * id behind a theme attribute, and a Material drawable tinted for a given elevation.
 */
package fr.calnofen.allexi.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.TypedValue

import com.facebook.R
import com.google.android.material.shape.MaterialShapeDrawable

object ThemeUtils {
	fun isNight(resources: Resources): Boolean {
		// Only UI_MODE_NIGHT_YES counts as night; undefined and any other value fall back to day.
		return when(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
			Configuration.UI_MODE_NIGHT_NO -> false
			Configuration.UI_MODE_NIGHT_YES -> true
			Configuration.UI_MODE_NIGHT_UNDEFINED -> false
			else -> false
		}
	}
	
	fun getColorControlNormal(context: Context): Int{
		val typedValue = TypedValue()
		val theme = context.theme
		// The attribute comes from the imported com.facebook.R, and the result is a resource id,
		// not a resolved colour value.
		theme.resolveAttribute(R.attr.colorControlNormal, typedValue, true)
		return typedValue.resourceId// or typedValue.data; if it is in hex
	}
	fun getAttrColor(context: Context, color: Int): Int{
		val typedValue = TypedValue()
		val theme = context.theme
		theme.resolveAttribute(color, typedValue, true)
		return typedValue.resourceId// or typedValue.data; if it is in hex
	}
	
	fun getOverlay(context: Context, elevation: Float): MaterialShapeDrawable {
		
		// The overlay colour follows the theme's elevation overlay settings for the given
		// elevation.
		return MaterialShapeDrawable.createWithElevationOverlay(context, elevation)
	}
}
