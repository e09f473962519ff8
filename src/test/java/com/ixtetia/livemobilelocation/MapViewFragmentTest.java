/*
 * Robolectric tests of the map screen, which finds, shows and saves a location. HostGeocoder makes
 * every Geocoder return the list a test fills through geocodesAs, and setUp clears that list.
 * setUp also turns location on and grants fine location before each test. A test opens the screen
 * and feeds readings through the shadow LocationManager with fix. It then checks the address and
 * link texts, the buttons and whether a GPS listener is still registered.
 */
package com.ixtetia.livemobilelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewFragmentTest.HostGeocoder.class)
public class MapViewFragmentTest {

    /** The host's geocoder: every Geocoder answers with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * The list is static and shared by every Geocoder, so setUp must clear it between tests.
         * The same list object is returned to every caller.
         */
        static final List<Address> sAddresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return sAddresses;
        }
    }

    private ShadowLocationManager mHostLocation;

    @Before
    public void setUp() {
        HostGeocoder.sAddresses.clear();
        Context app = RuntimeEnvironment.getApplication();
        mHostLocation = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        mHostLocation.setLocationEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void geocodesAs(String line) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        HostGeocoder.sAddresses.add(address);
    }

    private static Location location(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the reading
        // carries current timestamps.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Delivers the reading, then idles the looper so the listener has run before the test reads
     * the views.
     */
    private void fix(double lat, double lon, float accuracy) {
        mHostLocation.simulateLocation(location(lat, lon, accuracy));
        shadowOf(Looper.getMainLooper()).idle();
        // The host drops a fix that comes within the request's 1 s interval of the last one.
        SystemClock.sleep(2000);
    }

    /**
     * True while any listener is registered for GPS, which shows whether the screen is still
     * asking for updates.
     */
    private boolean listening() {
        return !mHostLocation.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    private static String text(MapViewFragment map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private static void tap(MapViewFragment map, String tag) {
        // Buttons are found by tag inside buttons_layout, which stays hidden until a reading or
        // point has been taken.
        map.findViewById(R.id.buttons_layout).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MapViewFragment open() {
        return Robolectric.buildActivity(MapViewFragment.class).setup().get();
    }

    @Test
    public void firstGoodFixIsGeocodedAndShown() {
        geocodesAs("10 Downing St, London");
        MapViewFragment map = open();
        assertEquals(View.GONE, map.findViewById(R.id.buttons_layout).getVisibility());
        assertTrue(listening());

        // Accuracy 10 is accepted, and the link is built as q=lat,lon, here q=51.5,-0.12. After
        // this first accepted reading the screen stops listening.
        fix(51.5, -0.12, 10);

        assertEquals("10 Downing St, London", text(map, R.id.textview_address));
        assertEquals("http://maps.google.com/?q=51.5,-0.12", text(map, R.id.textview_map_link));
        assertEquals(View.VISIBLE, map.findViewById(R.id.buttons_layout).getVisibility());
        assertEquals(51.5, map.mMarker.getPosition().latitude, 1e-4);
        assertFalse(listening());
    }

    @Test
    public void fixBeforeTheMapIsReadyIsDrawnOnceItIs() {
        geocodesAs("1 Main St");
        ActivityController<MapViewFragment> controller = Robolectric.buildActivity(MapViewFragment.class).create();
        // onLocationChanged is called right after create: the texts update at once, and the marker
        // appears after resume once the map is ready.
        controller.get().onLocationChanged(location(40.0, -70.0, 12));
        assertEquals("1 Main St", text(controller.get(), R.id.textview_address));

        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.0, controller.get().mMarker.getPosition().latitude, 1e-4);
    }

    @Test
    public void poorFixIsIgnoredAndNoAddressGivesTemporaryAddress() {
        MapViewFragment map = open();
        // Accuracy 50 is rejected and listening goes on, while 49 is accepted, so the cut-off lies
        // between the two. With no geocoder result the address reads Temporary address.
        fix(51.5, -0.12, 50);
        assertEquals("", text(map, R.id.textview_address));
        assertTrue(listening());

        fix(51.5, -0.12, 49);
        assertEquals("Temporary address", text(map, R.id.textview_address));
    }

    @Test
    public void withoutPermissionNoUpdatesStart() {
        // With the permission denied before opening, no listener registers and the buttons stay
        // hidden.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapViewFragment map = open();
        assertFalse(listening());
        assertEquals(View.GONE, map.findViewById(R.id.buttons_layout).getVisibility());
    }

    @Test
    public void longPressPicksThatPointAndStopsUpdates() {
        geocodesAs("Place de la Concorde, Paris");
        MapViewFragment map = open();
        // A long press takes that point in place of a reading, stops listening and geocodes it.
        map.onMapLongClick(new LatLng(48.8656, 2.3212));

        assertFalse(listening());
        assertEquals("Place de la Concorde, Paris", text(map, R.id.textview_address));
        assertEquals("http://maps.google.com/?q=48.8656,2.3212", text(map, R.id.textview_map_link));
    }

    @Test
    public void buttonsCopyShareRefreshAndSave() {
        geocodesAs("1 Main St");
        MapViewFragment map = open();
        fix(40.0, -70.0, 12);
        String place = "1 Main St\nhttp://maps.google.com/?q=40.0,-70.0";

        tap(map, "copy");
        ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(place, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also marks the app as used in stored settings.
        assertTrue(MainActivityTest.storedSettings().isAppUsed());

        tap(map, "share");
        assertEquals(place, MainActivityTest.chooserText(MainActivityTest.nextStarted(map)));

        // Saving asks for a tag through a dialog. The stored entry holds the address, link, tag,
        // latitude, longitude and the reading's accuracy of 12.
        tap(map, "save");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.tag_name)).setText("home");
        MainActivityTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
        com.ixtetia.livemobilelocation.Address saved = MainActivityTest.storedSettings().getAddressList().get(0);
        assertEquals("1 Main St|http://maps.google.com/?q=40.0,-70.0|home|40.0|-70.0|12.0",
                saved.address + "|" + saved.mapLink + "|" + saved.tagName + "|" + saved.lat + "|" + saved.lon + "|" + saved.acc);

        // Refresh clears both texts, hides the buttons and starts listening again.
        tap(map, "refresh");
        assertEquals(View.GONE, map.findViewById(R.id.buttons_layout).getVisibility());
        assertEquals("", text(map, R.id.textview_address) + text(map, R.id.textview_map_link));
        assertTrue(listening());
    }

    @Test
    public void usedAndUnratedAppAsksForRatingOnOpen() {
        Settings settings = MainActivityTest.storedSettings();
        // An app marked used but not yet rated shows the rating dialog on open, and a rating of 5
        // then opens the store link.
        settings.setAppUsed(true);
        settings.SaveSettings();
        MapViewFragment map = open();

        MainActivityTest.rate(5);
        assertEquals(MainActivityTest.STORE, MainActivityTest.nextStarted(map).getDataString());
        MainActivityTest.assertRatingLogged("5.0");
        assertTrue(MainActivityTest.storedSettings().isAppRated());
    }

    @Test
    public void pausingRemovesUpdatesUntilResumed() {
        ActivityController<MapViewFragment> controller = Robolectric.buildActivity(MapViewFragment.class).setup();
        assertTrue(listening());
        // Pausing removes the listener and resuming registers it again.
        controller.pause();
        assertFalse(listening());
        controller.resume();
        assertTrue(listening());
    }
}
