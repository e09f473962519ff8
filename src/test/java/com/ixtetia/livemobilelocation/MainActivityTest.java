/*
 * Robolectric tests of the main screen: the terms dialog, the location permission request, the
 * banner, the menu entries, location settings resolution, and the back and rating dialogs.
 * HostPermissions replaces the package manager's permission check, so grantPermissions and
 * denyPermissions on the application decide what the activity sees. State between launches lives
 * in the settings.db shared preferences. launchAccepted writes them directly, and storedSettings
 * reads them through a fresh Settings. Other screen tests in this package reuse the static helpers
 * here.
 */
package com.ixtetia.livemobilelocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.HostPermissions.class)
public class MainActivityTest {

    /**
     * The store link that utils.shareTextUrl builds from the application id; the share, back and
     * rating flows all expect it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.ixtetia.livemobilelocation";

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A later launch: terms accepted and the location permission held. */
    private static MainActivity launchAccepted() {
        // The permission is granted and the terms flag committed before the build, so the activity
        // reads both while it is set up.
        grantLocation();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings.db", Context.MODE_PRIVATE)
                .edit().putBoolean("terms_of_use", true).commit();
        return launch();
    }

    /**
     * True only when ad_container holds exactly one child and that child is an AdView, so a banner
     * added twice also fails.
     */
    static boolean hasBanner(View root) {
        ViewGroup container = root.findViewById(R.id.ad_container);
        return container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView;
    }

    /**
     * Menu entries are found by their view tags under the content view. Idling afterwards lets any
     * work the click posted to the main looper run before the checks.
     */
    private static void click(Activity activity, String tag) {
        activity.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a dialog button; its handler runs on the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the oldest started intent not yet read, or null if there is none. Each call consumes
     * one, so tests read intents in the order they were started.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the intent is a chooser, then returns the text of the send intent it wraps.
     */
    static String chooserText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Robolectric's package manager grants an app all its own permissions; this one answers from
     * the application's permissions instead, which a test grants as a user would.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class HostPermissions extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permission, String packageName) {
            // checkSelfPermission on the application answers from the permissions granted or
            // denied through its shadow.
            return RuntimeEnvironment.getApplication().checkSelfPermission(permission);
        }
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void firstLaunchAcceptStoresTermsAsksPermissionAndAddsBanner() {
        MainActivity activity = launch();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live Mobile Location - Terms of use", shadowOf(terms).getTitle().toString());
        assertEquals(R.drawable.ic_stat_name, shadowOf(terms).getIconId());
        assertFalse(shadowOf(terms).isCancelable());
        // The terms dialog cannot be cancelled, and no banner exists until the positive button
        // stores terms_of_use, requests fine location and adds the banner.
        assertFalse(hasBanner(activity.getWindow().getDecorView()));

        press(terms, DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.getSharedPreferences("settings.db", Context.MODE_PRIVATE).getBoolean("terms_of_use", false));
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(hasBanner(activity.getWindow().getDecorView()));
    }

    @Test
    public void declineClosesAndTermsComeBackNextLaunch() {
        MainActivity activity = launch();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button declines and leaves the flag unset, so the next launch shows a new
        // terms dialog.
        press(terms, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());

        launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(terms, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void laterLaunchShowsNoTermsAndAddsBannerOnlyWithPermission() {
        MainActivity granted = launchAccepted();
        // With the terms flag set, no alert dialog is created at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(hasBanner(granted.getWindow().getDecorView()));

        // Once the permission is denied, the next launch asks for it again and adds no banner, so
        // the banner depends on the permission as well as the terms.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity asking = launch();
        assertTrue(shadowOf(asking).getLastRequestedPermission() != null);
        assertFalse(hasBanner(asking.getWindow().getDecorView()));
    }

    @Test
    public void menuOpensHelpHistoryAndSharesStoreLink() {
        MainActivity activity = launchAccepted();
        click(activity, "help");
        assertEquals(HelpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, "history");
        assertEquals(HistoryActivityRecycled.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, "share");
        assertEquals(STORE, chooserText(nextStarted(activity)));
    }

    @Test
    public void otherAppsMenuOffersWebsiteAndEntriesOpenTheirLinks() {
        MainActivity activity = launchAccepted();
        click(activity, "otherapps");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hasBanner(dialog.getWindow().getDecorView()));

        // Entries in the other-apps dialog open a market: link chosen by their tag, and
        // downloadUrl starts nothing for a tag it does not know.
        dialog.getWindow().getDecorView().findViewWithTag("streetlens").performClick();
        assertEquals("market://details?id=com.trackyapps.street_lens", nextStarted(activity).getDataString());
        View unknown = new View(activity);
        unknown.setTag("unknown");
        activity.downloadUrl(unknown);
        assertNull(nextStarted(activity));

        assertEquals("Visit our website", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button opens the website and finishes the activity.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.developer.example", nextStarted(activity).getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationAddressOpensMapWhenLocationIsOnElseStartsResolution() {
        MainActivity activity = launchAccepted();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With location on, tapping the address entry starts the map screen directly. With it off,
        // the activity starts the resolution intent sender under REQUEST_CODE_CHECK_SETTINGS,
        // which opens the location source settings here.
        shadowOf(manager).setLocationEnabled(true);
        click(activity, "location_address");
        assertEquals(MapViewFragment.class.getName(), nextStarted(activity).getComponent().getClassName());

        shadowOf(manager).setLocationEnabled(false);
        click(activity, "location_address");
        assertEquals(MainActivity.REQUEST_CODE_CHECK_SETTINGS, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(activity).getAction());

        // The settings result is fed back by hand. A cancel only shows a toast, while OK shows a
        // toast and then starts the map screen.
        activity.onActivityResult(MainActivity.REQUEST_CODE_CHECK_SETTINGS, Activity.RESULT_CANCELED, null);
        assertEquals("Location not enabled, user cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        activity.onActivityResult(MainActivity.REQUEST_CODE_CHECK_SETTINGS, Activity.RESULT_OK, null);
        assertEquals("Location enabled by user!", ShadowToast.getTextOfLatestToast());
        assertEquals(MapViewFragment.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backOffersExitAndRateAndCancelOnlyCloses() {
        MainActivity activity = launchAccepted();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Cancelling the back dialog only closes it, and the activity keeps running.
        dialog.cancel();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button on the back dialog opens the store, marks the app rated and finishes
        // the activity.
        press(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, nextStarted(activity).getDataString());
        assertTrue(storedSettings().isAppRated());
        assertTrue(activity.isFinishing());

        MainActivity exiting = launch();
        exiting.onBackPressed();
        // The neutral button exits without rating.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(exiting.isFinishing());
    }

    /**
     * A new Settings, initialised against the application, reads what the activities saved, so
     * each call sees the current stored state.
     */
    static com.ixtetia.livemobilelocation.Settings storedSettings() {
        com.ixtetia.livemobilelocation.Settings settings = new com.ixtetia.livemobilelocation.Settings();
        settings.Initialize(RuntimeEnvironment.getApplication());
        return settings;
    }

    /** Rates as the user does, through the dialog's RatingBar, and returns the bar. */
    static RatingBar rate(float stars) {
        RatingBar bar = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.ratingBar);
        // The listener is called with fromUser true, as a touch would call it. setRating alone
        // reports fromUser false, and ratingRules shows the dialog ignores that.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        return bar;
    }

    static void assertRatingLogged(String rating) {
        // Only the first log under the FirebaseAnalytics tag is checked, so any earlier event
        // logged under that tag would make this fail.
        assertEquals("ratings rating=" + rating, ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void ratingAboveThreeOpensStoreLogsAndMarksRated() {
        MainActivity activity = launchAccepted();
        activity.ShowUserRating(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A rating above three opens the store, logs the rating, marks the app rated and dismisses
        // the dialog.
        rate(4);
        assertEquals(STORE, nextStarted(activity).getDataString());
        assertRatingLogged("4.0");
        assertTrue(storedSettings().isAppRated());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingRules() {
        MainActivity activity = launchAccepted();
        activity.ShowUserRating(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RatingBar bar = shadowOf(dialog).getView().findViewById(R.id.ratingBar);
        // A rating set in code changes nothing: the dialog stays open and the app stays unrated.
        bar.setRating(5);
        assertTrue(dialog.isShowing());
        assertFalse(storedSettings().isAppRated());

        // A rating of three or below opens no store link but shows a thank-you toast, logs the
        // rating and marks the app rated.
        rate(3);
        assertNull(nextStarted(activity));
        assertEquals("Thanks for your rating", ShadowToast.getTextOfLatestToast());
        assertRatingLogged("3.0");
        assertTrue(storedSettings().isAppRated());

        // A second call to ShowUserRating creates no new dialog.
        activity.ShowUserRating(activity);
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
    }
}
