// Stand-in for Google Play services location: the answer that location settings are satisfied.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
