// Stand-in for Google Mobile Ads: an ad that failed.
package com.google.android.gms.ads;

public class AdError {
}
