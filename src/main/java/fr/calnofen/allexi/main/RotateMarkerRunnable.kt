/*
 * Animates a taxi marker toward toRotation by re-posting itself on the handler every 20 ms until
 * the interpolation reaches 1 after 30 seconds, then clears isInRotation.
 */
package fr.calnofen.allexi.main

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import fr.calnofen.allexi.model.Taxi

class RotateMarkerRunnable(
    private val start: Long,
    private val interpolator: LinearInterpolator,
    private val toRotation: Float,
    private val taxi: Taxi,
    private val handler: Handler
) : Runnable {

    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        val t = interpolator.getInterpolation(elapsed / 30000f)
        // startRotation is overwritten on each frame, so each step blends from the current angle:
        // with t at 0.5, a target of 90 and a current angle of 0, the result is 45.
        var rotation = t * toRotation + (1 - t) * taxi.startRotation

        if (taxi.marker != null) {
            if (-rotation > 180) {
                rotation /= 2f
            }
            taxi.marker?.setRotation(rotation)
            taxi.startRotation = rotation
        }

        if (t < 1.0) {
            handler.postDelayed(this, 20)
        } else {
            taxi.isInRotation = false
        }
    }

}
