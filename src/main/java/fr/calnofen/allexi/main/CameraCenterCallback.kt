/*
 * Handles the end of an animated camera move. When the move was for the origin point, it restarts
 * radar work according to the command panel's current phase; a cancelled move is only logged.
 */
package fr.calnofen.allexi.main

import com.google.android.gms.maps.GoogleMap
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logw

private const val TAG = "CommandFragment"

internal class CameraCenterCallback(private val isFrom: Boolean, private val fragment: CommandFragment) : GoogleMap.CancelableCallback {

    override fun onCancel() {
        loge(TAG, "newCameraCenter - onCancel()")
    }

    override fun onFinish() {
        logw(TAG, "newCameraCenter - onFinish()")
        // When isFrom is false, or in any phase other than these, nothing else runs.
        if (isFrom) {
            when (CommandFragment.PANEL_CURRENT_PHASE) {
                CommandFragment.PANEL_PHASE_ACTIONS -> fragment.runRadarThread()
                CommandFragment.PANEL_PHASE_COMMANDE, CommandFragment.PANEL_PHASE_RESA -> fragment.requestRadarThread(true)
            }
        }
    }
}
