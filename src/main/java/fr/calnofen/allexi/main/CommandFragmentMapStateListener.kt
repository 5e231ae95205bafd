/*
 * Reacts to gestures on the command screen's map. A touch while touch input is enabled either
 * lifts the crosshair (actions phase) or collapses the sliding panel. When the map settles, the
 * panel is brought back to collapsed and, in the actions phase, the crosshair is refreshed and the
 * intent service is started for moves the user made by hand. The isFromSearch flag ties the two
 * callbacks together: onMapTouched clears it, so a settle that follows a touch starts the service
 * and one caused by a search does not. When touch is disabled, settling instead runs the radar
 * thread for users who are not logged in.
 */
package fr.calnofen.allexi.main

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView

import com.google.android.gms.maps.GoogleMap
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import fr.calnofen.allexi.utils.MapStateListener
import fr.calnofen.allexi.utils.TouchableMapFragment
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class CommandFragmentMapStateListener(private val fragment: CommandFragment,
                                      map: GoogleMap,
                                      mapFragment: TouchableMapFragment,
                                      activity: BaseActivity) : MapStateListener(map, mapFragment, activity) {

    override fun onMapTouched() {
        // Map touched
        if (fragment.mIsMapTouchEnabled) {
            if (CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_ACTIONS) {
                fragment.isFromSearch = false
                Utils.logd("CommandFragment", "onMapTouched : isFromSearch = false")
                // Moves the crosshair 30 px up and 10 px left over 300 ms while its shadow fades
                // to 0.4, so the pin appears raised while the map is dragged.
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.crosshair).animate().translationY(-30f).translationX(-10f).setDuration(300).setInterpolator(
                    BaseActivity.interpolatorIn
                ).start()
                fragment.requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow).animate().alpha(0.4f).setDuration(200).start()
            } else {
                val slidingUpPanelLayout =
                    fragment.requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }

    }

    override fun onMapReleased() {
        // Map released
    }

    override fun onMapUnsettled() {
        // Map is moving
    }

    override fun onMapSettled() {
        // Map is settling after moving
        Utils.logd("CommandFragment", "MapStateListener - onMapSettled()")
        val slidingUpPanelLayout =
            fragment.requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        // A hidden panel is restored even when map touch is disabled; with touch enabled, the next
        // step collapses it in any case.
        if (slidingUpPanelLayout?.panelState === SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }

        if (fragment.mIsMapTouchEnabled) {

            slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED

            if (CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_ACTIONS) {
                fragment.updateCrosshair()

                if (!fragment.isFromSearch) {
                    fragment.startIntentService()
                }
            }

        } else {
            if (!Variables.IS_LOGGED_IN) {
                fragment.runRadarThread()
            }
        }
    }

}
