/*
 * Animates a route on a Google map. clearRoute first removes any previous drawing, then a grey
 * polyline shows the full path at once. A ValueAnimator then grows an accent polyline over that
 * path, point by point, for 1.5 seconds. The animator and both polylines are kept so that the next
 * call, or clearRoute, can stop and remove them.
 */
package fr.calnofen.allexi.utils

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import fr.alloangerstaxi.android.R

/**
 * Draws the route of a price estimate: the whole path in grey at once, then the same path in the
 * accent colour growing from the start to the end. One route at a time; MapUtils.clearDirection
 * removes it.
 */
class MapAnimator private constructor() {

    private var backgroundPolyline: Polyline? = null
    private var foregroundPolyline: Polyline? = null
    private var animator: ValueAnimator? = null

    fun animateRoute(map: GoogleMap, route: List<LatLng>, context: Context) {
        clearRoute()
        // A route needs two points at least.
        if (route.size < 2) return

        // Both lines share a 4dp width, converted to pixels for the current screen.
        val width = convertDpToPx(context, 4f)
        backgroundPolyline = map.addPolyline(
            PolylineOptions().addAll(route).color(ContextCompat.getColor(context, R.color.grey)).width(width)
        )
        foregroundPolyline = map.addPolyline(
            PolylineOptions().add(route[0]).color(ContextCompat.getColor(context, R.color.colorAccent)).width(width)
        )

        // The animated value is the number of points drawn, from the first point to all of them.
        animator = ValueAnimator.ofInt(1, route.size).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // subList's end is exclusive, so the value 1 shows just the first point and
                // route.size shows the whole route; the decelerating interpolator adds points
                // quickly at first.
                foregroundPolyline?.points = route.subList(0, it.animatedValue as Int)
            }
            start()
        }
    }

    fun clearRoute() {
        animator?.cancel()
        animator = null
        backgroundPolyline?.remove()
        backgroundPolyline = null
        foregroundPolyline?.remove()
        foregroundPolyline = null
    }

    companion object {
        private const val ANIMATION_DURATION = 1500L

        /**
         * lazy builds the one shared instance on first access, so every caller draws on and clears
         * the same route state.
         */
        val instance: MapAnimator? by lazy { MapAnimator() }
    }
}
