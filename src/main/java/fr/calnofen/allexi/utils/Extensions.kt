/*
 * Small Android helpers. They store a double exactly in SharedPreferences through its long bits,
 * show a long snackbar from a view, convert dp to pixels with the display metrics, and read the
 * current window size across API levels.
 */
package fr.calnofen.allexi.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import com.google.android.material.snackbar.Snackbar

// region Sauvegarder un double dans shared preferences --------------------------------------------

/**
 * Stored as the raw bits of the double in a Long, like BaseActivity.putDouble, so both read each
 * other's values.
 */
fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor =
    putLong(key, java.lang.Double.doubleToRawLongBits(value))

/**
 * The default is encoded the same way, so a missing key returns defaultValue unchanged.
 */
fun SharedPreferences.getDouble(key: String, defaultValue: Double): Double =
    java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToLongBits(defaultValue)))

// endregion ---------------------------------------------------------------------------------------

/**
 * Shows a long Material snackbar attached from this view.
 */
fun View.snack(message: String) {
    // Snackbar.make walks up from this view to a suitable parent, so any view on the screen can be
    // passed.
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/**
 * Converts density-independent pixels to pixels, e.g. 8dp at density 2.0 gives 16px.
 */
fun convertDpToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

/**
 * Width (x) and height (y) in pixels of the current window. From API 30 the window metrics replace
 * the deprecated Display.getSize.
 */
fun currentWindowMetricsPointCompat(windowManager: WindowManager): Point {
    // VERSION_CODES.R is API 30, the first level with WindowManager.currentWindowMetrics.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // These bounds cover the whole window, including areas behind the system bars.
        val bounds = windowManager.currentWindowMetrics.bounds
        Point(bounds.width(), bounds.height())
    } else {
        // getSize fills the Point passed to it instead of returning a new one.
        val point = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getSize(point)
        point
    }
}
