/*
 * Groups app-wide compile-time constants, here a single boolean switch named for test ads.
 */
package com.ixtetia.livemobilelocation;

public class Constants {

    public static final boolean TEST_ADS = false;
}
