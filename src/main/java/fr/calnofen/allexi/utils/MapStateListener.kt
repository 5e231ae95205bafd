/*
 * Combines touch events from a TouchableMapFragment with the map's camera move-started and idle
 * callbacks. It reports when the user starts and stops touching the map, and when the camera
 * starts and finishes moving. Subclasses implement the four callbacks; the three flags make
 * unsettled and settled fire once each per camera movement.
 */
package fr.calnofen.allexi.utils

import com.google.android.gms.maps.GoogleMap

import fr.calnofen.allexi.main.BaseActivity

/**
 * Turns the finger on the map (TouchableWrapper of the map fragment) and the camera listeners of
 * the map into four events: touched and released for the finger, unsettled when the camera starts
 * moving, settled when it stops with no finger left on the map. Takes over the map's camera
 * move-started and idle listeners and the fragment's touch listener.
 */
abstract class MapStateListener(
    map: GoogleMap,
    mapFragment: TouchableMapFragment,
    protected val activity: BaseActivity
) {

    private var mapTouched = false
    /**
     * The map starts settled, so the first camera move reports unsettled.
     */
    private var mapSettled = true

    // The camera stopped while a finger was still on the map: settled waits for the release.
    private var idleWhileTouched = false

    init {
        mapFragment.setTouchListener(object : TouchableWrapper.OnTouchListener {
            override fun onTouch() {
                mapTouched = true
                onMapTouched()
            }

            override fun onRelease() {
                mapTouched = false
                onMapReleased()
                if (idleWhileTouched) {
                    idleWhileTouched = false
                    settle()
                }
            }
        })

        map.setOnCameraMoveStartedListener {
            // A new move drops a pending settle, so a release during that move does not report
            // settled early.
            idleWhileTouched = false
            if (mapSettled) {
                mapSettled = false
                onMapUnsettled()
            }
        }

        map.setOnCameraIdleListener {
            // An idle that arrives while a finger is down is deferred to onRelease, which then
            // calls settle.
            if (mapTouched) {
                idleWhileTouched = true
            } else {
                settle()
            }
        }
    }

    private fun settle() {
        if (!mapSettled) {
            mapSettled = true
            onMapSettled()
        }
    }

    abstract fun onMapTouched()

    abstract fun onMapReleased()

    abstract fun onMapUnsettled()

    abstract fun onMapSettled()
}
