// Small replacement of the Places SDK autocomplete request for this build (the served Places 6.x
// lacks the API the app calls): the text typed and the area to favour.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;

/**
 * Keeps just query, location bias and session token, without getters; the SDK's request also has
 * countries, type filter, origin, location restriction and public getters.
 */
public final class FindAutocompletePredictionsRequest {
    final String query;
    final LocationBias locationBias;
    final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(String query, LocationBias locationBias, AutocompleteSessionToken sessionToken) {
        this.query = query;
        this.locationBias = locationBias;
        this.sessionToken = sessionToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String query;
        private LocationBias locationBias;
        private AutocompleteSessionToken sessionToken;

        private Builder() {}

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, locationBias, sessionToken);
        }
    }
}
