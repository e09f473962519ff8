// Stand-in for Google Maps: an image for a marker (nothing is drawn here).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
