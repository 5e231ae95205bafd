// Small replacement of the Places SDK autocomplete prediction for this build (the served Places 6.x
// lacks the API the app calls): a place of the data file that matched a query. The texts come
// back plain: the style for the matched words is not applied.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {
    private final String placeId, primaryText, secondaryText;
    private final List<Place.Type> placeTypes;

    /** Made by PlacesClient.findAutocompletePredictions. */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, List<Place.Type> placeTypes) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.placeTypes = placeTypes;
    }

    public String getPlaceId() { return placeId; }
    public List<Place.Type> getPlaceTypes() { return placeTypes; }

    /** The place's name. */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) { return new SpannableString(primaryText); }

    /** The place's address: "number street, zipcode city". */
    public SpannableString getSecondaryText(CharacterStyle matchStyle) { return new SpannableString(secondaryText); }

    @Override
    public String toString() {
        return "AutocompletePrediction{placeId=" + placeId + ", primaryText=" + primaryText
                + ", secondaryText=" + secondaryText + ", placeTypes=" + placeTypes + "}";
    }
}
