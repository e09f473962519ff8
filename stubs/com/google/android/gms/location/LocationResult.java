// Stand-in for Google Play services location: one delivered update.
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    private final Location mLocation;

    LocationResult(Location location) {
        mLocation = location;
    }

    public Location getLastLocation() {
        return mLocation;
    }
}
