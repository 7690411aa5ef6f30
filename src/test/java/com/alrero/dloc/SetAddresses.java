package com.alrero.dloc;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's Geocoder keeps addresses per instance; this one gives every Geocoder the addresses a test sets. */
@Implements(Geocoder.class)
public class SetAddresses {
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
