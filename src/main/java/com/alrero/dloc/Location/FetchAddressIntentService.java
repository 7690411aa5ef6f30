/*
 * Turns a latitude and longitude into a postal address on IntentService's worker thread and
 * reports back through the ResultReceiver passed in the intent. Success sends code 0 with the
 * address lines joined by the line separator; each failure sends code 1 with a localized message.
 */
package com.alrero.dloc.Location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.alrero.dloc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver resultReceiver;

    double longitude = 0;
    double latitude = 0;

    public FetchAddressIntentService() {
        super("FetchAddressIS");
    }

    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.alrero.dloc.RESULT_DATA_KEY", message);
        // The text goes under the same key for both outcomes, so the receiver reads one key
        // whatever the code.
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        resultReceiver = intent.getParcelableExtra("com.alrero.dloc.RECEIVER");

        // With no receiver, no result can be delivered, so the request is only logged.
        if (resultReceiver == null) {
            Log.wtf("FetchAddressIS", "No receiver received. There is nowhere to send the results.");
            return;
        }

        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);

        // A coordinate of exactly 0 on either axis is treated as not provided, the same as a
        // missing extra.
        if (latitude == 0 || longitude == 0) {
            String errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf("FetchAddressIS", errorMessage);
            deliverResult(1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        String errorMessage = "";
        try {
            // Only the best match is requested, so at most one address comes back.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }
        catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
            Log.e("FetchAddressIS", errorMessage, ioException);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e("FetchAddressIS", errorMessage + ". " + "Latitude = " + latitude + ", Longitude = " + longitude, illegalArgumentException);
        }

        // An empty result after an exception keeps that exception's message; only a lookup that
        // returned nothing without an exception reports that no address was found.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e("FetchAddressIS", errorMessage);
            }
            deliverResult(1, errorMessage);
        }
        else {
            Address address = addresses.get(0);

            ArrayList<String> addressFragments = new ArrayList<>();

            // The max index is inclusive; an address with no lines gives -1, so the list stays
            // empty and an empty string is delivered as a success.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                addressFragments.add(address.getAddressLine(i));
            Log.i("FetchAddressIS", getString(R.string.address_found));
            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }
}
