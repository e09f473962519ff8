/*
 * Keeps the app's flags and its saved address entries in one private SharedPreferences file,
 * flattening each entry into indexed keys such as address0 and lat0, with numEntries holding the
 * count. Initialize loads everything into memory and must run before SaveSettings, which uses the
 * context stored there. Setters and list changes affect only memory until SaveSettings writes the
 * whole state back, and apply commits it asynchronously.
 */
package com.ixtetia.livemobilelocation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Settings {

    /**
     * Static, so it is shared by every instance; the context from the most recent Initialize call
     * is the one SaveSettings uses.
     */
    private static Context mContext = null;

    private SharedPreferences mPrefs=null;
    private boolean isTOSAccepted=false;
    private boolean isAppUsed=false;
    private boolean isAppRated=false;
    private List<Address> addressList=new ArrayList<Address>();

    /**
     * Clearing first lets a reused instance reload without duplicating entries; missing keys fall
     * back to false, null or 0.
     */
    public void Initialize(Context context){
        mContext = context;
        mPrefs = context.getSharedPreferences(
                "live_mobile_location_db.db.db", Context.MODE_PRIVATE);

        isTOSAccepted = mPrefs.getBoolean("isTOSAccepted",false);
        isAppUsed = mPrefs.getBoolean("isAppUsed",false);
        isAppRated=mPrefs.getBoolean("isAppRated",false);
        
        addressList.clear();
        Address address;
        // numEntries bounds the load, so only indexes 0 to numEntries-1 are read and higher
        // indexed keys are ignored.
        int numEntriesToLoad=mPrefs.getInt("numEntries", 0);
        for(int i=0;i<numEntriesToLoad;i++){
            address=new Address();
            address.address = mPrefs.getString("address" + i, null);
            address.tagName = mPrefs.getString("tagName" + i, null);
            address.mapLink = mPrefs.getString("mapLink" + i, null);
            address.entryID = mPrefs.getString("entryID" + i, null);
            address.lat = mPrefs.getFloat("lat" + i, 0);
            address.lon = mPrefs.getFloat("lon" + i, 0);
            address.acc = mPrefs.getFloat("acc" + i, 0);
            address.timeInMS = mPrefs.getLong("timeInMS" + i, 0);
            addressList.add(address);
        }
    }
    public void SaveSettings(){
        mPrefs = mContext.getSharedPreferences(
                "live_mobile_location_db.db.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("isTOSAccepted", isTOSAccepted);
        editor.putBoolean("isAppRated",isAppRated);
        editor.putBoolean("isAppUsed", isAppUsed);
        // Writes indexes 0 to size-1; keys left from a longer earlier list stay in the file but
        // are not loaded, because numEntries bounds Initialize.
        editor.putInt("numEntries", addressList.size());
        for(int i=0;i<addressList.size();i++) {
            editor.putString("address" + i,addressList.get(i).address);
            editor.putString("tagName" + i,addressList.get(i).tagName);
            editor.putString("mapLink" + i,addressList.get(i).mapLink);
            editor.putString("entryID" + i,addressList.get(i).entryID);
            editor.putFloat("lat" + i,addressList.get(i).lat);
            editor.putFloat("lon" + i,addressList.get(i).lon);
            editor.putFloat("acc" + i,addressList.get(i).acc);
            editor.putLong("timeInMS" + i,addressList.get(i).timeInMS);
        }
        editor.apply();
    }
    public void setTOSAccepted(boolean isTOSAccepted) {
        this.isTOSAccepted = isTOSAccepted;
    }
    public boolean isTOSAccepted() {
        return isTOSAccepted;
    }
    public void setAppRated(boolean isAppRated) {
        this.isAppRated = isAppRated;
    }
    public boolean isAppRated() {
        return isAppRated;
    }

    public void setAppUsed(boolean isAppUsed) {
        this.isAppUsed = isAppUsed;
    }
    public boolean isAppUsed() {
        return isAppUsed;
    }

    public void addAddress(String addr,String link,String tag,float lat,float lon, float accuracy) {
        Address address=new Address();
        address.address=addr;
        address.mapLink=link;
        address.tagName=tag;
        address.lat=lat;
        address.lon=lon;
        address.acc=accuracy;
        address.timeInMS=System.currentTimeMillis();
        // The random id is what deleteAddress and updateTagName match entries on.
        address.entryID= UUID.randomUUID().toString();
        addressList.add(address);
    }
    /**
     * Removes matching entries from memory only; SaveSettings must follow for the removal to
     * persist.
     */
    public void deleteAddress(String id){
        for(int i=0;i<addressList.size();i++) {
            if (addressList.get(i).entryID != null && addressList.get(i).entryID.contentEquals(id)) {
                addressList.remove(i);
            }
        }
    }
    /**
     * Changes the tag of every entry whose id matches; this is kept in memory until SaveSettings
     * runs.
     */
    public void updateTagName(String id,String newTagName){
        for(int i=0;i<addressList.size();i++) {
            if (addressList.get(i).entryID != null && addressList.get(i).entryID.contentEquals(id)) {
                addressList.get(i).tagName=newTagName;
            }
        }

    }

    /**
     * Returns the list itself, so changes made by callers are written by the next SaveSettings.
     */
    public List<Address> getAddressList() {
        return addressList;
    }
}
