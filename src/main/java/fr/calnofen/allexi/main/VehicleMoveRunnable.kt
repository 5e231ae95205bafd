/*
 * Moves a taxi marker toward a target location, posting itself again on the handler every 20 ms.
 * Each run sets t to the elapsed time divided by duration and places both the marker and the taxi
 * on the straight line between the start coordinates and finalPosition. Once t reaches 1, it stops
 * posting, clears isInMove and shows or hides the marker.
 */
package fr.calnofen.allexi.main

import android.location.Location
import android.os.Handler
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import fr.calnofen.allexi.model.Taxi

internal class VehicleMoveRunnable(private val start: Long, private val duration: Float, private val interpolator: AccelerateDecelerateInterpolator,
                                   private val latitude: Double?, private val finalPosition: Location, private val longitude: Double?,
                                   private val marker: Marker, private val taxi: Taxi, private val handler: Handler, private val hideMarker: Boolean) : Runnable {
    var elapsed: Long = 0
    var t: Float = 0F
    var v: Float = 0F

    override fun run() {
        elapsed = SystemClock.uptimeMillis() - start
        t = elapsed / duration
        v = interpolator.getInterpolation(t)

        // For example, with t = 0.25, a start latitude of 47.0 and a target of 47.4, the new
        // latitude is 47.0·0.75 + 47.4·0.25 = 47.1. latitude and longitude must not be null, or !!
        // throws.
        val newPos = LatLng(latitude!! * (1 - t) + finalPosition.latitude * t,
                longitude!! * (1 - t) + finalPosition.longitude * t)
        marker.position = newPos
        taxi.latitude = newPos.latitude
        taxi.longitude = newPos.longitude

        if (t < 1f)
            handler.postDelayed(this, 20)
        else {
            taxi.isInMove = false
            marker.isVisible = !hideMarker
        }
    }
}
