// Stand-in for Google Maps: a camera move (nothing is drawn here).
package com.google.android.gms.maps;

public class CameraUpdate {
}
