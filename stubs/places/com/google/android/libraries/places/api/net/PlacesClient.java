// Small replacement of the Places SDK client for this build (the served Places 6.x lacks the API
// the app calls, and Google's server can't be reached): it answers from the place data file
// /places.json on the class path, the one the server replacement reads too. The tasks are complete
// when handed back (a worker thread may wait on them); their listeners run on the main thread.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    /** PlacesStatusCodes.NOT_FOUND */
    private static final int NOT_FOUND = 9013;
    private static List<JSONObject> places;

    /** Made by Places.createClient. */
    public PlacesClient() {}

    /**
     * The places whose name, number, street, zip code and city hold a word starting with each word
     * of the query, in any order, without regard to case or accents; those inside the location
     * bias first; at most five.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<String> query = words(request.query == null ? "" : request.query);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : places()) {
            List<String> words = words(place.optString("name") + " " + place.optString("number") + " "
                    + place.optString("street") + " " + place.optString("zipcode") + " " + place.optString("city"));
            if (!query.isEmpty() && query.stream().allMatch(q -> words.stream().anyMatch(w -> w.startsWith(q))))
                found.add(place);
        }
        if (request.locationBias instanceof RectangularBounds) {
            RectangularBounds bias = (RectangularBounds) request.locationBias;
            LatLngBounds bounds = new LatLngBounds(bias.getSouthwest(), bias.getNortheast());
            found.sort(Comparator.comparing(place -> !bounds.contains(latLng(place))));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (JSONObject place : found.subList(0, Math.min(MAX_PREDICTIONS, found.size())))
            predictions.add(new AutocompletePrediction(place.optString("placeId"), place.optString("name"), address(place), types(place)));
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /** The place with that id, with the fields asked for; else the task fails with NOT_FOUND. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (JSONObject place : places()) {
            if (!place.optString("placeId").equals(request.placeId)) continue;
            List<Place.Field> fields = request.placeFields;
            return Tasks.forResult(new FetchPlaceResponse(new Place(
                    fields.contains(Place.Field.ID) ? request.placeId : null,
                    fields.contains(Place.Field.NAME) ? place.optString("name") : null,
                    fields.contains(Place.Field.ADDRESS) ? address(place) : null,
                    fields.contains(Place.Field.LAT_LNG) ? latLng(place) : null,
                    fields.contains(Place.Field.TYPES) ? types(place) : null)));
        }
        return Tasks.forException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND: no place has the id " + request.placeId)));
    }

    private static synchronized List<JSONObject> places() {
        if (places == null) {
            List<JSONObject> list = new ArrayList<>();
            try (InputStream in = PlacesClient.class.getResourceAsStream("/places.json")) {
                JSONArray array = in == null ? null
                        : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray("places");
                for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
                places = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("place data /places.json unreadable", e);
            }
        }
        return places;
    }

    /** Lower case words without accents. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        for (String word : plain.split("[^\\p{L}\\p{N}]+")) if (!word.isEmpty()) words.add(word);
        return words;
    }

    /** "number street, zipcode city", leaving out what is empty. */
    private static String address(JSONObject place) {
        String street = (place.optString("number") + " " + place.optString("street")).trim();
        String city = (place.optString("zipcode") + " " + place.optString("city")).trim();
        return street.isEmpty() || city.isEmpty() ? street + city : street + ", " + city;
    }

    private static LatLng latLng(JSONObject place) {
        return new LatLng(place.optDouble("lat"), place.optDouble("lng"));
    }

    private static List<Place.Type> types(JSONObject place) {
        List<Place.Type> types = new ArrayList<>();
        JSONArray array = place.optJSONArray("types");
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                types.add(Place.Type.valueOf(array.optString(i).toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                types.add(Place.Type.OTHER);
            }
        }
        return types;
    }
}
