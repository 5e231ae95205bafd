package fr.calnofen.allexi.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import fr.alloangerstaxi.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class FetchAddressIntentService extends JobIntentService {
    /**
     * The receiver where results are forwarded from this service.
     */
    protected ResultReceiver mReceiver;
    private static final String TAG = "FetchAddressIntentService";
    /**
     * JobIntentService expects the same job id for every piece of work given to this class.
     */
    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, FetchAddressIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // JobIntentService calls this on a background thread, so the blocking Geocoder call does
        // not run on the UI thread.
        onHandleIntent(intent);
    }

    private boolean mIsTextAddressFrom;
    private Location location;
    private boolean mPointOnMap;
    private boolean mFromContact;

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to the
     * result receiver. If unsuccessful, sends an error message instead.
     */
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";
        mReceiver = intent.getParcelableExtra(GeocodingConstants.RECEIVER);
        // Get the location passed to this service through an extra.
        location = intent.getParcelableExtra(GeocodingConstants.LOCATION_DATA_EXTRA);
        // If an extra is missing, the defaults are: "from" field true, point on map false, from
        // contact false. All three are echoed back unchanged in every result.
        mIsTextAddressFrom = intent.getBooleanExtra(GeocodingConstants.TEXT_EDIT_FROM, true);
        mPointOnMap = intent.getBooleanExtra(GeocodingConstants.POINT_ON_MAP, false);
        mFromContact = intent.getBooleanExtra(GeocodingConstants.FROM_CONTACT, false);
        Utils.INSTANCE.logd(TAG, "onHandleIntent | mIsTextAddressFrom = " + mIsTextAddressFrom + ", mPointOnMap = " + mPointOnMap + ", mFromContact = " + mFromContact);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Only a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Utils.INSTANCE.loge(TAG, errorMessage);
            deliverResultToReceiver(GeocodingConstants.FAILURE_RESULT, errorMessage);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Utils.INSTANCE.loge(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude());
            deliverResultToReceiver(GeocodingConstants.FAILURE_RESULT, errorMessage);
        }
        if (addresses == null || addresses.size() == 0) {

            // errorMessage is non-empty only when an exception was caught, whose failure is
            // already delivered, so the no-address failure is sent only for an empty or null result.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Utils.INSTANCE.loge(TAG, errorMessage);
                deliverResultToReceiver(GeocodingConstants.FAILURE_RESULT, errorMessage);
            }
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            String addressSended;
            // The street name alone is preferred. Otherwise all address lines are joined with the
            // system line separator, e.g. lines "A" and "B" become "A\nB".
            if (address.getThoroughfare() != null) {
                addressSended = address.getThoroughfare();
            } else {
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                addressSended = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }
            String city = null;
            // A locality that is null or the literal text "null" is not used. In that case the
            // sub-locality is tried.
            if (address.getLocality() != null && !"null".equals(address.getLocality())) {
                city = address.getLocality();
            } else if(address.getSubLocality() != null && !"null".equals(address.getSubLocality())) {
                city = address.getSubLocality();
            }
            String number = null;
            // An empty house number counts as absent.
            if (address.getSubThoroughfare() != null && !"".equals(address.getSubThoroughfare())) {
                number = address.getSubThoroughfare();
            }
            String zipCode = null;
            if (address.getPostalCode() != null) {
                zipCode = address.getPostalCode();
            }
            deliverResultToReceiver(GeocodingConstants.SUCCESS_RESULT,
                    addressSended, city, zipCode, number);
        }
    }

    /**
     * Failure form: sends only the message, with no city, zip code or number.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        deliverResultToReceiver(resultCode, message, null, null, null);
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message, String city, String zipCode, String number) {
        // City, zip code and number are added only when non-null, so the receiver must handle
        // missing keys. The flags and the location are always included so the receiver can tell
        // which request this answers.
        Bundle bundle = new Bundle();
        bundle.putString(GeocodingConstants.RESULT_DATA_KEY, message);
        Utils.INSTANCE.logd(TAG, "address : " + message);
        if (city != null) {
            bundle.putString(GeocodingConstants.RESULT_DATA_KEY_CITY, city);
            Utils.INSTANCE.logd(TAG, "with city : " + city);
        }
        if (zipCode != null) {
            bundle.putString(GeocodingConstants.RESULT_DATA_KEY_ZIPCODE, zipCode);
            Utils.INSTANCE.logd(TAG, "with zip code : " + zipCode);
        }
        if (number != null) {
            bundle.putString(GeocodingConstants.RESULT_DATA_KEY_NUMBER, number);
            Utils.INSTANCE.logd(TAG, "with number : " + number);
        }
        bundle.putBoolean(GeocodingConstants.RESULT_DATA_KEY_BOOL, mIsTextAddressFrom);
        bundle.putBoolean(GeocodingConstants.POINT_ON_MAP, mPointOnMap);
        bundle.putBoolean(GeocodingConstants.FROM_CONTACT, mFromContact);
        bundle.putParcelable(GeocodingConstants.LOCATION_DATA_EXTRA, location);
        mReceiver.send(resultCode, bundle);
    }
}
