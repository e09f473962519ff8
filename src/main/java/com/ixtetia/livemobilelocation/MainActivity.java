/*
 * Drives the home screen: on first launch a non-cancelable terms dialog must be accepted, which
 * stores the terms_of_use flag in the private settings.db preferences, before the fine-location
 * permission is requested and an ad view is added; on later launches the permission is checked
 * straight away. buttonClick and downloadUrl take the clicked view and act on its tag string,
 * opening other screens, a share action, the location-settings check, or store and web pages. The
 * location button first asks Play services whether high-accuracy settings are met, and opens
 * MapViewFragment either at once or after the user accepts the resolution dialog, whose outcome
 * returns through onActivityResult. Pressing back shows a randomly chosen promotion layout instead
 * of leaving directly.
 */
package com.ixtetia.livemobilelocation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixtetia.livemobilelocation.utility.utils;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Request code attached to the fine-location permission prompt started in checkPermissions.
     */
    private static final int LOCATION_PERMISSION_ACCESS_CODE = 102;
    /**
     * Request code for the location-settings resolution dialog; onActivityResult matches on it to
     * know the result comes from enableLocationSettings.
     */
    public static final int REQUEST_CODE_CHECK_SETTINGS = 110;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both branches below read or write the terms_of_use flag in this preferences file, so
        // renaming the file or the key would show the terms to every user again.
        final SharedPreferences prefs=getSharedPreferences("settings.db", Context.MODE_PRIVATE);


        // The flag defaults to false, so a fresh install or cleared app data always shows the
        // terms dialog first.
        if(!prefs.getBoolean("terms_of_use", false)) {

            // Because setCancelable(false) is set below, back or an outside tap cannot close it;
            // the only ways out are Accept and Decline.
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.app_name) + " - " + getString(R.string.terms_of_use))
                    .setIcon(R.drawable.ic_stat_name)
                    .setView(LayoutInflater.from(MainActivity.this).inflate(R.layout.terms_of_use, null))

                    .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("terms_of_use", true);
                            editor.apply();
                            // The returned boolean is ignored here, so the ad view is added even
                            // while the permission prompt is still pending.
                            checkPermissions();
                            utils.AddAdView(MainActivity.this);

                        }
                    })
                    .setNeutralButton(getString(R.string.decline), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Declining finishes the activity without storing anything, so the
                            // terms appear again on the next launch.
                            finish();
                        }
                    })

                    .setCancelable(false)
                    .show();
        } else {
            // checkPermissions returns false while a permission prompt is showing, so on those
            // launches onCreate adds no ad view.
            if(checkPermissions())
                utils.AddAdView(MainActivity.this);
        }
    }

    /**
     * Shows a one-time star rating dialog unless Settings reports the app as already rated; the
     * context argument is only used for the low-rating toast.
     */
    public void ShowUserRating(final Context context) {

        final Settings settings = new Settings();
        settings.Initialize(this);
        if(!settings.isAppRated()) {
            View v = LayoutInflater.from(this).inflate(R.layout.rating_view, null);
            // The dialog reference is kept so the listener can close it after the first user
            // rating.
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setIcon(R.mipmap.ic_launcher_round).setView(v).show();
            RatingBar ratingBar = v.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Programmatic rating changes are ignored, so only a real tap or drag records
                    // a rating.
                    if (fromUser) {
                        // Ratings above 3, for example 3.5 or 4.0, open the store listing; 3.0 and
                        // below only show a thank-you toast.
                        if (rating > 3) {
                            // Show Me Google Play :D
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixtetia.livemobilelocation"));
                            startActivity(intent);
                            Toast.makeText(MainActivity.this, "Redirecting to Google Play", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Thanks for your rating", Toast.LENGTH_LONG).show();
                        }
                        // The float rating is sent as a string, e.g. 4.5 becomes "4.5", under the
                        // analytics event name ratings.
                        Bundle params = new Bundle();
                        params.putString("rating", "" + rating);
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("ratings", params);
                        // High and low ratings alike set the rated flag and save it, so this
                        // dialog is not offered again.
                        settings.Initialize(MainActivity.this);
                        settings.setAppRated(true);
                        settings.SaveSettings();
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Returns true when fine location is already granted or the device is below API 23, where
     * permissions are granted at install; otherwise it starts the runtime prompt and returns
     * false, and the user's answer arrives asynchronously.
     */
    public boolean checkPermissions() {

        if (Build.VERSION.SDK_INT >= 23) {

            List<String> requestedPermissions = new ArrayList<String>();
            if (getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }


            // The list can hold at most one entry, which is copied into the array form that
            // requestPermissions expects.
            if (requestedPermissions.size() > 0) {
                String[] permissions = new String[requestedPermissions.size()];
                for (int i = 0; i < requestedPermissions.size(); i++) {
                    permissions[i] = requestedPermissions.get(i);
                }
                ActivityCompat.requestPermissions(MainActivity.this,
                        permissions,
                        LOCATION_PERMISSION_ACCESS_CODE);
                // False means a prompt is pending, not that permission was denied.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Back never leaves directly; it opens the promotion dialog in rating mode, where Exit or Rate
     * finishes the activity and cancelling stays on this screen.
     */
    @Override
    public void onBackPressed() {
        ShowOtherApps(MainActivity.this, true);
    }

    /**
     * Rating picks the button set: true gives Exit and Rate, both of which finish the activity;
     * false gives a website button that finishes and an OK button that stays.
     */
    private void ShowOtherApps(final Context context, boolean Rating) {

        LayoutInflater inflater = LayoutInflater.from(this);

        // Casting Math.random() times 100 to int gives 0 to 99, and modulo 3 maps that to 0, 1 or
        // 2; 0 covers 34 of those values and 1 and 2 cover 33 each, so the one-per-row layout is
        // picked slightly more often.
        int option = (int) (Math.random() * 100);
        option %= 3;


        View v;
        if (option == 1)
            v = inflater.inflate(R.layout.all_apps_2_in_a_row, null);
        else if (option == 2)
            v = inflater.inflate(R.layout.all_apps_4_in_a_row, null);
        else
            v = inflater.inflate(R.layout.all_apps_1_in_a_row, null);


        // The ad is added to the inflated view before that view is placed in either dialog.
        utils.AddAdView(v, this);

        if (Rating) {
            final Settings settings = new Settings();
            settings.Initialize(context);
            // The cancel listener only dismisses the dialog, so cancelling keeps the user on the
            // home screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(v)
                    .setNeutralButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });



            // Rating from here marks the app rated through the same Settings setter that
            // ShowUserRating uses, without collecting any stars.
            builder.setPositiveButton(getString(R.string.rate_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixtetia.livemobilelocation"));
                    startActivity(intent);

                    settings.Initialize(MainActivity.this);
                    settings.setAppRated(true);
                    settings.SaveSettings();
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        } else {
            // Non-rating mode is reached from the other-apps button; OK and cancel both leave the
            // activity running.
            new AlertDialog.Builder(MainActivity.this).
                    setView(v)
                    .setPositiveButton(getString(R.string.visit_our_website), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    })

                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    })


                    .show();
        }

    }

    /**
     * Each branch compares the tag with equals, so tags must be strings that exactly match these
     * literals; an unmatched tag does nothing.
     */
    public void buttonClick(View view) {
        if (view.getTag().equals("help")) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (view.getTag().equals("location_address")) {
            enableLocationSettings();
        } else if (view.getTag().equals("otherapps")) {
            ShowOtherApps(this, false);
        } else if (view.getTag().equals("share")) {
            utils.shareTextUrl(this);
        } else if (view.getTag().equals("history")) {
            startActivity(new Intent(this, HistoryActivityRecycled.class));
        }
    }

    /**
     * Asks Play services whether the current device settings can serve a high-accuracy request at
     * one-second intervals; success opens the map, a resolvable failure shows the system dialog,
     * and any other failure does nothing.
     */
    protected void enableLocationSettings() {

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(1000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Both listeners are bound to this activity, so they are removed if the activity stops
        // before the task completes.
        task.addOnSuccessListener(this, locationSettingsResponse -> {
// All location settings are satisfied. The client can initialize
// location requests here.

            startActivity(new Intent(MainActivity.this, MapViewFragment.class));


        });

        task.addOnFailureListener(this, e -> {
            if (e instanceof ResolvableApiException) {
// Location settings are not satisfied, but this can be fixed
// by showing the user a dialog.
                try {
// Show the dialog by calling startResolutionForResult(),
// and check the result in onActivityResult().
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(MainActivity.this,
                            REQUEST_CODE_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
// Ignore the error.
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_CHECK_SETTINGS == requestCode) {
            // RESULT_OK means the user accepted the change in the resolution dialog, so the map
            // opens just as it does in the success listener.
            if (Activity.RESULT_OK == resultCode) {
                Toast.makeText(this, "Location enabled by user!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, MapViewFragment.class));
            } else {
                Toast.makeText(this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps each promotion tag to a store or web address; market URIs target the store app
     * directly, and an unknown tag leaves uri null so nothing opens.
     */
    public void downloadUrl(View view) {

        String uri = null;
        if (view.getTag().equals("likeus")) {
            uri = "https://www.facebook.com/ExampleDeveloperPage";
        } else if (view.getTag().equals("subscribe") ) {
            uri = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID?sub_confirmation=1";
        } else if (view.getTag().equals("streetlens")) {
            uri = "market://details?id=com.trackyapps.street_lens";
        } else if (view.getTag().equals("gcmcallsmstracker")) {
            uri = "market://details?id=com.gcm_call_sms_tracker.updated";
        } else if (view.getTag().equals("electric_screen")) {
            uri = "market://details?id=com.example.electric_screen";
        } else if (view.getTag().equals("track_my_phone")) {
            uri = "market://details?id=com.trackmyphone_pro";
        } else if (view.getTag().equals("women_safety")) {
            uri = "market://details?id=com.awesome_apps.women_safety";
        } else if (view.getTag().equals("chat_message_tracker")) {
            uri = "market://details?id=com.trackerapps.whatsaptracker";
        } else if (view.getTag().equals("auto_reply_to_cm")) {
            uri = "market://details?id=com.trackme.autoreplytochatmessages";
        } else if (view.getTag().equals("chats_recovered")) {
            uri = "market://details?id=com.dev4playapps.whatsdeleted";
        } else if (view.getTag().equals("remote_cell_tracker")) {
            uri = "market://details?id=com.gcm_celltracker";
        } else if (view.getTag().equals("cell_tracker_green")) {
            uri = "market://details?id=com.apps.rct";
        } else if (view.getTag().equals("recover_lost_phone")) {
            uri = "market://details?id=com.trackmyphones.recoverphoneusingchatmessages";
        } else if (view.getTag().equals("live_mobile_location")) {
            uri = "market://details?id=com.ixtetia.livemobilelocation";
        } else if (view.getTag().equals("voip_call_recorder")) {
            uri = "market://details?id=com.trackmyphones.voipcallrecorder";
        } else if (view.getTag().equals("call_recorder_and_backup")) {
            uri = "market://details?id=com.trackyapps.remotecallrecorder";
        } else if (view.getTag().equals("soh")) {
            uri = "market://details?id=com.soh";
        } else if (view.getTag().equals("pranks_using_chat_messages")) {
            uri = "market://details?id=com.appsera.pranksusingchatmessages";
        } else if (view.getTag().equals("local_cell_tracker")) {
            uri = "market://details?id=com.local_cell_tracker_updated";
        } else if (view.getTag().equals("rainy_days")) {
            uri = "market://details?id=com.example.rainy_days";
        } else if (view.getTag().equals("where_am_i")) {
            uri = "market://details?id=com.send_my_location_next";
        } else if (view.getTag().equals("live_family_tracker")) {
            uri = "market://details?id=com.trackmyphones.livefamilytracker";
        }


        // Any exception from startActivity, such as no installed app handling the market scheme,
        // is caught and dropped, so the tap does nothing.
        if (null != uri) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                startActivity(intent);
            } catch (Exception e) {
            }
        }


    }
}
