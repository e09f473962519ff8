/*
 * Shows one location on a map with its street address and a map link, and lets the user copy,
 * share, save or refresh it. The point comes from a saved entry passed in the launching intent,
 * from live fused-location updates that stop at the first fix under 50 metres, or from a long
 * press on the map. Each source sets mLatitude/mLongitude and calls UpdateSubLayout, which fills
 * the text, draws the marker and moves the camera. The map arrives asynchronously in onMapReady,
 * so drawing asked for earlier is redone from setUpMapIfNeeded.
 */
package com.ixtetia.livemobilelocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixtetia.livemobilelocation.utility.utils;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Locale;

public class MapViewFragment extends FragmentActivity implements AdapterView.OnItemSelectedListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener {
    private GoogleMap mMap;
    private LocationRequest mLocationRequest=null;
    private String mUUID=null,mTagName=null,mAddress=null,mMapLink=null;
    /**
     * Coordinates are floats to match the intent extras and Settings storage; mAccuracy starts at
     * 1000 and changes only when a live fix is accepted, so a long-pressed point is saved with the
     * last accepted accuracy, or 1000.
     */
    private float mLatitude=0,mLongitude=0,mAccuracy=1000;
    /**
     * mIsAccuracyReached limits onLocationChanged to one accepted fix, mIsLocationFromSavedList
     * tells setUpMapIfNeeded the coordinates are already known, and mWasUpdatingOnPause carries
     * pending-update state from onPause to onResume.
     */
    private boolean mIsAccuracyReached=false,mIsLocationFromSavedList=false,mWasUpdatingOnPause=false;
    Marker mMarker=null;
    /**
     * Set while an update request is pending and cleared when it is removed; onPause reads it to
     * decide whether onResume restarts updates.
     */
    LocationCallback mLocationCallback=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);

        utils.AddAdView(this);

        SupportMapFragment supportMapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);

        // move the map's my-location button to the bottom left
        View mapView = supportMapFragment.getView();
        View btnMyLocation = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnMyLocation.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END,0);
        layoutParams.addRule(RelativeLayout.ALIGN_END,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Margins are raw pixels: 70 from the left edge and 100 from the bottom.
        layoutParams.setMargins(70,0,0,100);
        // The map is handed to onMapReady later, so everything below runs while mMap is still
        // null.
        supportMapFragment.getMapAsync(this);
        // Shows the rating dialog only when Settings records the app as used and not yet rated.
        ShowUserRating(this);


        mUUID=getIntent().getStringExtra("uuid");

        // A non-empty uuid extra means a saved entry is shown: its stored address, link, tag and
        // coordinates come from the extras and are drawn once the map is ready, with no live
        // updates.
        if(mUUID!=null && mUUID.length()>0){
            mAddress=getIntent().getStringExtra("address");
            mMapLink=getIntent().getStringExtra("maplink");
            mTagName=getIntent().getStringExtra("tagname");
            mLatitude=getIntent().getFloatExtra("lat",0);
            mLongitude=getIntent().getFloatExtra("lon",0);
            mIsLocationFromSavedList=true;
        }else{
            // Otherwise live updates start, and the action buttons stay hidden until the first
            // accurate fix fills in the address.
            startLocationUpdates();
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            mIsLocationFromSavedList=false;
        }
    }

    /**
     * Stopping updates is repeated in onStop; after the first call, the null callback makes later
     * calls do nothing. Updates still running here start again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        //stop updating location on pause
        mWasUpdatingOnPause=mLocationCallback!=null;
        stopLocationUpdates(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if a request was still pending at pause; after a fix has been accepted the
        // callback is null and nothing restarts.
        if(mWasUpdatingOnPause){
            startLocationUpdates();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        //stop updating location on stop
        stopLocationUpdates(this);
    }
    /**
     * Runs once the map is ready. Without a map the activity closes. Saved entries are drawn here
     * because their coordinates are already known, as is a live fix that came before the map;
     * later live ones are drawn when they arrive.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            Toast.makeText(MapViewFragment.this, "Google Map not available on your device. Can't display map!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Registered here because the map object exists only from this point on.
        mMap.setOnMapLongClickListener(this);
        if(mIsLocationFromSavedList || mIsAccuracyReached){
            // Passing false reuses mAddress instead of geocoding again, so a saved entry keeps its
            // stored address and an earlier live fix keeps the one already looked up; the map link
            // is rebuilt from the coordinates.
            UpdateSubLayout(false);
        }
    }

    private void DisplayItemsOnMap(double lat,double lon) {
        // Before the map is ready there is nothing to draw on; setUpMapIfNeeded draws it then.
        if(mMap==null){
            return;
        }

        // Clearing first keeps a single marker on the map: each new location replaces the previous
        // one.
        mMap.clear();
        MarkerOptions options = new MarkerOptions();

        LatLng deviceLocation=new LatLng(lat,lon);
        options.position(deviceLocation);

        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_without_shadow));

        mMarker=mMap.addMarker(options);
    }
    /**
     * With true, the method reverse-geocodes mLatitude/mLongitude and takes the first address line
     * of the single requested result; any geocoder exception is logged and leaves addr null, which
     * then falls back to the placeholder.
     */
    private void UpdateSubLayout(boolean isUserRequestedLocation) {

        String addr=null;
        if(isUserRequestedLocation) {
            Geocoder geocoder;
            List<android.location.Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());

            try {

                addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);

                if (addresses != null) {
                    if (addresses.size() > 0) {
                        addr = addresses.get(0).getAddressLine(0);

                    }
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.getMessage());
            }
        }else{
            addr=mAddress;
        }
        // A failed lookup and an empty stored address both end up as "Temporary address", which
        // copy, share and save then use as the address.
        if(addr==null || addr.length()==0){
            addr="Temporary address";
        }
        if(addr!=null && addr.length()>0) {
            ((TextView)findViewById(R.id.textview_address)).setText(addr);
        }
        mAddress=addr;
        // Built from the float coordinates; for example, lat 12.5 and lon 77.25 give a query of
        // 12.5,77.25.
        mMapLink="http://maps.google.com/?q="+mLatitude+","+mLongitude;
        ((TextView)findViewById(R.id.textview_map_link)).setText(mMapLink);


        // Before the map is ready, DisplayItemsOnMap returns early and the camera move below is
        // skipped, so an early call only fills the text and shows the buttons.
        DisplayItemsOnMap(mLatitude,mLongitude);
        findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
        if(mMap!=null){
            // Zoom level 16 centres the camera closely on the marker.
            CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude,mLongitude),16.0f);
            mMap.animateCamera(cameraUpdate);
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        try {
            // setMyLocationEnabled throws SecurityException when location permission is missing;
            // catching it lets the map load without the my-location layer.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
        }
        // Runs after the UI settings so a map that is already usable is set up, and any location
        // already known is drawn.
        setUpMapIfNeeded();

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Narrowing to float keeps about seven significant digits of each coordinate.
        mLatitude=(float)latLng.latitude;
        mLongitude=(float)latLng.longitude;
        // Stopping live updates first keeps a later fix from replacing the point the user picked.
        stopLocationUpdates(this);
        UpdateSubLayout(true);
    }
    protected void startLocationUpdates() {

        // Returns without requesting anything when neither fine nor coarse permission is granted,
        // leaving mLocationCallback null; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        } else {
            return;
        }
        mLocationRequest = new LocationRequest();
        // High accuracy with a normal and fastest interval of 1000 ms, so fixes arrive about once
        // a second until one is accurate enough.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        mLocationCallback=new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Fixes with accuracy of 50 metres or more are ignored; the first better one goes
                // to onLocationChanged and the request is removed, so updates run only until one
                // good fix.
                if(locationResult.getLastLocation() != null
                        && locationResult.getLastLocation().getAccuracy() < 50){
                    onLocationChanged(locationResult.getLastLocation());
                    LocationServices.getFusedLocationProviderClient(MapViewFragment.this).removeLocationUpdates(mLocationCallback);
                    mLocationCallback=null;
                }
            }
        };

        // Callbacks are delivered on the calling thread's looper, which is the main thread for
        // every caller here, so the views can be updated directly.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                Looper.myLooper()
        );

    }
    private void stopLocationUpdates(Context context) {
        try {
            if (mLocationCallback != null) {
                // Nulling the callback records that nothing is pending, which onPause reads and
                // which makes repeated calls do nothing; exceptions from the removal are
                // swallowed.
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
                mLocationCallback = null;
            }
        }catch (Exception e){}
    }

    public void onLocationChanged(Location location) {

        // Only the first fix under 50 metres is taken, and later calls return until refresh clears
        // mIsAccuracyReached; for example, a fix at 72 m returns early, while one at 18 m is
        // stored and shown.
        if(!mIsAccuracyReached){
            if(location.getAccuracy()<50) {
                mLatitude = (float) location.getLatitude();
                mLongitude = (float) location.getLongitude();
                mAccuracy = location.getAccuracy();
                mIsAccuracyReached = true;
            }
            else
                return;
            UpdateSubLayout(true);
        }
    }

    private double distanceInMetres(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515 * 1000;
        return (dist);
    }
    public void buttonClick(View v){
        if(v==null)
            return;
        // Dispatches on the clicked view's tag, compared against copy, share, refresh and save.
        if(v.getTag().equals("copy")) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", mAddress + "\n" + mMapLink);
            clipboard.setPrimaryClip(clip);

            // Initialize loads the stored flags and entries before SaveSettings writes them back,
            // so marking the app as used keeps the saved entries; the used flag lets
            // ShowUserRating prompt on a later onCreate.
            Settings settings=new Settings();
            settings.Initialize(getApplicationContext());
            settings.setAppUsed(true);
            settings.SaveSettings();

            Toast.makeText(MapViewFragment.this,"Address Copied!",Toast.LENGTH_LONG).show();
        }else if(v.getTag().equals("share")){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mAddress + "\n" + mMapLink);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using"));

            Settings settings=new Settings();
            settings.Initialize(getApplicationContext());
            settings.setAppUsed(true);
            settings.SaveSettings();
        }else if(v.getTag().equals("refresh")){
            // Clearing both flags makes the next accurate fix be taken and drawn, even when a
            // saved entry was being shown.
            mIsAccuracyReached=false;
            if(mIsLocationFromSavedList){
                mIsLocationFromSavedList=false;
            }
            startLocationUpdates();
            // Buttons and text stay hidden and empty until the new fix arrives and UpdateSubLayout
            // fills them.
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textview_address)).setText("");
            ((TextView)findViewById(R.id.textview_map_link)).setText("");
        }else if(v.getTag().equals("save")){
            View tagView=LayoutInflater.from(this).inflate(R.layout.enter_a_tag,null);
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setView(tagView)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EditText tag=tagView.findViewById(R.id.tag_name);
                            String tagName="";
                            if(tag.getText().toString()!=null){
                                tagName=tag.getText().toString();
                            }
                            // A fresh Settings is loaded at click time so the new entry is
                            // appended to whatever is stored now; addAddress gives it a new id and
                            // timestamp.
                            Settings settings = new Settings();
                            settings.Initialize(MapViewFragment.this);
                            settings.addAddress(mAddress, mMapLink,tagName,mLatitude,mLongitude,mAccuracy);
                            settings.SaveSettings();

                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
            // Focus goes to the tag field once the dialog is shown, so the user can type the tag
            // straight away.
            tagView.findViewById(R.id.tag_name).requestFocus();
        }
    }
    public void ShowUserRating(final Context context){

        final Settings settings = new Settings();
        settings.Initialize(getApplicationContext());
        // The prompt appears only after copy or share has marked the app as used, and never again
        // once a rating has been given.
        if(!settings.isAppRated()&&settings.isAppUsed()){
            //show user rating
            View rateLayout=LayoutInflater.from(this).inflate(R.layout.rating_view,null);
            final AlertDialog ratingAlert=new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setView(rateLayout)
            .show();
            RatingBar ratingBar=rateLayout.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if(fromUser){
                        // Ratings above 3 open the store listing in a viewer; lower ones only show
                        // a thank-you.
                        if(rating>3){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixtetia.livemobilelocation"));
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "Redirecting to Google Play", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context, "Thanks for your rating", Toast.LENGTH_LONG).show();
                        }
                        Bundle itemBundle = new Bundle();
                        // The rating is logged as text, for example "4.0" for four stars.
                        itemBundle.putString("rating",""+rating);
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("ratings",itemBundle);
                        // Reloading before setting the flag picks up entries saved while the
                        // dialog was open, so SaveSettings does not overwrite them with the list
                        // loaded at onCreate.
                        settings.Initialize(getApplicationContext());
                        settings.setAppRated(true);
                        settings.SaveSettings();

                        // Closing the dialog after the first rating by the user stops it from
                        // being rated twice.
                        if(ratingAlert!=null && ratingAlert.isShowing()){
                            ratingAlert.dismiss();
                        }

                    }
                }
            });

        }
    }
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
