// Stand-in for Google Mobile Ads: an ad that failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
