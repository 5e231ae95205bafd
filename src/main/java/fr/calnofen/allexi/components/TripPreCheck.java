/*
 * Checks a start place before a trip is requested. A start that is a point of interest, or that
 * already has a street number, goes straight on; otherwise a precision dialog asks for a number or
 * a better place. Every answer ends in post, which passes start and end to the fragment's trip
 * request when a destination was given and reports an error otherwise. placeStart is updated or
 * replaced as answers arrive, and the check runs from the constructors.
 */
package fr.calnofen.allexi.components;

import fr.calnofen.allexi.main.CommandFragment;
import fr.calnofen.allexi.main.ListenerAddFromPos;
import fr.calnofen.allexi.model.PlaceModel;
import fr.calnofen.allexi.utils.Utils;

import java.util.HashMap;

public class TripPreCheck {
    private PlaceModel placeStart;
    private PlaceModel placeEnd;
    private boolean isThereADestination = false;
    private final CommandFragment commandFragment;

    /**
     * Sets the destination flag before search runs, because post reads it.
     */
    public TripPreCheck(CommandFragment commandFragment, PlaceModel placeStart, PlaceModel placeEnd) {

        this.commandFragment = commandFragment;
        this.isThereADestination = true;
        this.placeStart = placeStart;
        this.placeEnd = placeEnd;
        search();
    }
    
    /**
     * Without an end place the flag stays false, so every path through post ends in the fragment's
     * error handler.
     */
    public TripPreCheck(CommandFragment commandFragment, PlaceModel placeStart) {

        this.commandFragment = commandFragment;
        this.placeStart = placeStart;
        search();
    }

    /**
     * Field initializers run before constructor bodies, so morePrecision and listenerAddFromPos
     * are already set when the constructors call this. The dialog is built on each call but shown
     * only when the start has neither POI status nor a number.
     */
    private void search() {
        final MorePrecisionDialog mMorePrecision = new MorePrecisionDialog(this.commandFragment, this.placeStart.getLatitude(), this.placeStart.getLongitude(), morePrecision);
        if (this.placeStart.isPOI()
                || this.placeStart.getNumber() != null) {
            post(this.isThereADestination);
        }else{
            mMorePrecision.show();
        }
    }
    private final MorePrecisionDialog.MorePrecisionInterface morePrecision = new MorePrecisionDialog.MorePrecisionInterface() {

        @Override
        public void onFinish(PlaceModel p, String number) {
            // An answer with neither a place nor a number reports an error. If both are given,
            // both branches below run, so post can be reached twice.
            if (p == null && number == null) {
                commandFragment.errorHappend();
            }
            if (number != null) {
                placeStart.setNumber(number);
                post(isThereADestination);
            }
            if (p != null) {
                // The resolved address arrives later through listenerAddFromPos, which replaces
                // placeStart before posting.
                Utils.INSTANCE.getAddressFromPlace(commandFragment.getContext(), p, listenerAddFromPos);
            }
        }

    };

    private final ListenerAddFromPos listenerAddFromPos = new ListenerAddFromPos() {
        @Override
        public void onResult(PlaceModel place) {
            placeStart = place;
            post(isThereADestination);
        }
    };
    private void post(boolean isThereADestination){

        if(isThereADestination){
            commandFragment.resquestTrip(placeStart, placeEnd);
        }else{
            commandFragment.errorHappend();
        }
    }
    /**
     * Address is "name, street" or just the street when the name is null; the number is added only
     * for a non-POI place that has one.
     */
    private HashMap<String, Object> placeToHashMap(PlaceModel placeModel) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("latitude", placeModel.getLatitude());
        hashMap.put("longitude", placeModel.getLongitude());
        hashMap.put("city", placeModel.getCity());

        hashMap.put("address", (placeModel.getName() == null ? "" : placeModel.getName() + ", ") + placeModel.getStreet());

        if (placeModel.getNumber() != null && !placeModel.isPOI()) {
            hashMap.put("number", placeModel.getNumber());
        }

        return hashMap;
    }
}
