/*
 * Robolectric tests of the saved-places list screen. Each test stores entries through Settings and
 * then starts the activity. It forces a layout so the RecyclerView creates child rows, taps a row
 * and then one option of the dialog it opens. Finally it checks the intent started, the clipboard
 * or the stored list. Every row lookup idles the main looper and lays the list out again, so
 * changes made through a dialog appear in the next read.
 */
package com.ixtetia.livemobilelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityRecycledTest {

    /**
     * Adds one entry per tag, in order, with latitude i + 0.5 and longitude 2.5. The first entry
     * is therefore named Street 0 and links to q=0.5,2.5. Saving before the build lets the
     * activity read the entries when it is created.
     */
    private static HistoryActivityRecycled openWith(String... tags) {
        Settings settings = MainActivityTest.storedSettings();
        for (int i = 0; i < tags.length; i++) {
            settings.addAddress("Street " + i, "http://maps.google.com/?q=" + i + ".5,2.5", tags[i], i + 0.5f, 2.5f, 10);
        }
        settings.SaveSettings();
        return Robolectric.buildActivity(HistoryActivityRecycled.class).setup().get();
    }

    /**
     * Idles the looper so pending adapter work runs, then measures and lays the list out in a 480
     * by 800 box. Without a layout the RecyclerView has no children, and getChildAt returns null
     * for a position past the last row.
     */
    private static View row(HistoryActivityRecycled history, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String tagShown(HistoryActivityRecycled history, int position) {
        return ((TextView) row(history, position).findViewById(R.id.tag_name)).getText().toString();
    }

    /** Taps a row, then the given option of the dialog it opens. */
    private static void choose(HistoryActivityRecycled history, int position, int option) {
        row(history, position).performClick();
        // ShadowAlertDialog keeps the latest shown dialog, so the option is looked up in whatever
        // dialog the row click opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(option).performClick();
    }

    @Test
    public void listsEntriesNewestFirstOrSaysThereAreNone() {
        // With nothing stored, the empty-state text shows and the adapter reports zero items.
        HistoryActivityRecycled empty = Robolectric.buildActivity(HistoryActivityRecycled.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_recordings_yet_text).getVisibility());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        HistoryActivityRecycled history = openWith("home", "work");
        assertEquals(View.GONE, history.findViewById(R.id.no_recordings_yet_text).getVisibility());
        // Rows come newest first, so work, the second entry added, sits at position 0.
        assertEquals("work", tagShown(history, 0));
        assertEquals("Street 1", ((TextView) row(history, 0).findViewById(R.id.address_text_view)).getText().toString());
        assertEquals("home", tagShown(history, 1));
        assertTrue(MainActivityTest.hasBanner(history.getWindow().getDecorView()));
    }

    @Test
    public void viewInMapShowsTheSavedEntryWithoutUpdates() {
        HistoryActivityRecycled history = openWith("home");
        choose(history, 0, R.id.view_in_map_view);
        Intent intent = MainActivityTest.nextStarted(history);
        // The intent the list started is handed straight to a MapViewFragment. It must show the
        // stored address and link and place the marker at the stored latitude, with no GPS
        // listener registered.
        MapViewFragment map = Robolectric.buildActivity(MapViewFragment.class, intent).setup().get();

        assertEquals("Street 0", ((TextView) map.findViewById(R.id.textview_address)).getText().toString());
        assertEquals("http://maps.google.com/?q=0.5,2.5", ((TextView) map.findViewById(R.id.textview_map_link)).getText().toString());
        assertEquals(0.5, map.mMarker.getPosition().latitude, 1e-6);
        assertEquals(View.VISIBLE, map.findViewById(R.id.buttons_layout).getVisibility());
        assertTrue(shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void optionsOpenMapsAppCopyAndShare() {
        HistoryActivityRecycled history = openWith("home");
        // Copy and share both produce the address, a newline, then the map link.
        String place = "Street 0\nhttp://maps.google.com/?q=0.5,2.5";

        // While nothing can handle the maps-app view intent, the option starts nothing. Once the
        // package manager resolves a geo: intent restricted to that package, the same option
        // starts it.
        choose(history, 0, R.id.view_in_google_map_app);
        assertNull(MainActivityTest.nextStarted(history));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(history.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=0.5,2.5")).setPackage(maps.activityInfo.packageName), maps);
        choose(history, 0, R.id.view_in_google_map_app);
        assertEquals("geo:0,0?q=0.5,2.5", MainActivityTest.nextStarted(history).getDataString());

        choose(history, 0, R.id.copy_text_button);
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(place, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(history, 0, R.id.share_button);
        assertEquals(place, MainActivityTest.chooserText(MainActivityTest.nextStarted(history)));
    }

    @Test
    public void editTagStoresAndShowsItAndDeleteRemovesTheEntry() {
        HistoryActivityRecycled history = openWith("home", "gym");
        // Position 1 is the older entry, which is index 0 of the stored address list, so the
        // edited tag lands in getAddressList().get(0).
        choose(history, 1, R.id.edit_view);
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        EditText tag = shadowOf(editor).getView().findViewById(R.id.tag_name);
        assertEquals("home", tag.getText().toString());
        tag.setText("work");
        MainActivityTest.press(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("work", MainActivityTest.storedSettings().getAddressList().get(0).tagName);
        assertEquals("work", tagShown(history, 1));

        // Deleting position 0 removes the newest entry, gym. That leaves one stored entry and no
        // second row.
        choose(history, 0, R.id.delete_button);
        MainActivityTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, MainActivityTest.storedSettings().getAddressList().size());
        assertEquals("work", tagShown(history, 0));
        assertNull(row(history, 1));
    }
}
