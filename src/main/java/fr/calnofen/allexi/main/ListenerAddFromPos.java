/*
 * Callback that hands a single PlaceModel result to its implementer.
 */
package fr.calnofen.allexi.main;

import fr.calnofen.allexi.model.PlaceModel;

public interface ListenerAddFromPos {
    void onResult(PlaceModel result);
}
