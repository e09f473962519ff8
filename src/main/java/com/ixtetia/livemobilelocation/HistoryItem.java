/*
 * Turns stored Address records into display items and holds the date and time formatting helpers
 * they use. getItems reads the full list from Settings, walks it from the end so the newest entry
 * comes first, skips null entries and formats each timestamp with ConvertToShortTime. SetTagName
 * and DeleteItemFromSettings each create a fresh Settings, call Initialize with a context, change
 * the entry whose id matches mUuid, and then call SaveSettings. The remaining static methods
 * format times and dates, replacing the date with Today or Yesterday when it matches the current
 * day or the one before.
 */
package com.ixtetia.livemobilelocation;

import android.content.Context;

import com.ixtetia.livemobilelocation.utility.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryItem {

    /**
     * Display text from ConvertToShortTime: a time, then a date or Today/Yesterday on the next
     * line. mTimeInMS keeps the raw milliseconds.
     */
    private String mTime = null;
    private long mTimeInMS = 0;
    private String mAddress = null;
    private String mTagName = null;
    private String mMapLink = null;
    /**
     * Entry id copied from Address.entryID; the tag update and delete calls find the stored entry
     * by it.
     */
    private String mUuid = null;
    private float mLat = 0;
    private float mLon = 0;

    /**
     * Items are filled only in getItems, through this setter plus a direct write of mTimeInMS.
     */
    private void SetLatitudeLongitudeTime(String time, String tagName, String address, String mapLink, String uuid, float lat, float lon) {
        mTime = time;
        mTagName = tagName;
        mAddress = address;
        mMapLink = mapLink;
        mUuid = uuid;
        mLat = lat;
        mLon = lon;
    }

    public String GetTagName() {
        return mTagName;
    }

    public String GetAddress() {
        return mAddress;
    }

    public String GetMapLink() {
        return mMapLink;
    }

    public String GetEntryID() {
        return mUuid;
    }

    public float GetLat() {
        return mLat;
    }

    public float GetLon() {
        return mLon;
    }

    public String GetTime() {
        return mTime;
    }

    /**
     * The in-memory tag changes first, then storage, through the same Initialize, update,
     * SaveSettings order used for deletion.
     */
    public void SetTagName(Context context, String tagName) {
        mTagName = tagName;

        Settings settings = new Settings();
        settings.Initialize(context);

        settings.updateTagName(mUuid, mTagName);

        settings.SaveSettings();
    }

    public long GetTimeInMS() {
        return mTimeInMS;
    }

    /**
     * Only the stored entry is removed; a caller that shows this item must also drop it from its
     * own list.
     */
    public void DeleteItemFromSettings(Context context) {

        Settings settings = new Settings();
        settings.Initialize(context);

        settings.deleteAddress(mUuid);

        settings.SaveSettings();
    }

    public static final int ALL_MESSAGES = 0;

    /**
     * A null list is replaced by a new one; a given list is cleared and refilled, and that same
     * instance is returned.
     */
    public static ArrayList<HistoryItem> getItems(Context context, ArrayList<HistoryItem> items) {
        if (items == null) {
            items = new ArrayList();
        }

        items.clear();

        Settings settings = new Settings();
        settings.Initialize(context);

        List<Address> addresses = settings.getAddressList();

        int count = addresses.size();

        if (count == 0) {
            // With no stored addresses the result stays empty.
            return items;
        }

        // newest entries first
        for (int i = count - 1; i >= 0; i--) {

            Address address = addresses.get(i);

            // Null entries are skipped, so the result can be shorter than the stored list.
            if (address != null) {
                HistoryItem item = new HistoryItem();

                // true selects the Today/Yesterday wording for recent times.
                item.SetLatitudeLongitudeTime(
                        ConvertToShortTime(context, address.timeInMS, true),
                        address.tagName,
                        address.address,
                        address.mapLink,
                        address.entryID,
                        address.lat,
                        address.lon);
                item.mTimeInMS = address.timeInMS;

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Checks only the first size slots, so a partly filled array may be passed; those slots must
     * be non-null and size must not exceed the array length.
     */
    private static boolean doesAlreadyExists(String[] actualArray, String fieldToBeMatched, int size) {
        for (int index = 0; index < size; index++) {
            if (actualArray[index].contentEquals(fieldToBeMatched)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares by formatted calendar day, so 09:00 and 23:00 on the same date count as the same
     * date and this returns false.
     */
    private static boolean isDifferentDate(long dateFirst, long dateSecond) {
        String d1 = utils.getDate(
                dateFirst,
                "dd/MM/yyyy");

        String d2 = utils.getDate(
                dateSecond,
                "dd/MM/yyyy");

        return !d1.contentEquals(d2);
    }

    /**
     * Starts from the time and a "d MMM" date on two lines. When the flag is set, the date is
     * swapped for the today or yesterday string if the date with its year matches now or now minus
     * one day.
     */
    public static String ConvertToShortTime(Context context, long timeInMS, boolean spaceBetweenTextNeeded) {
        String textToShow = "";

        String time = utils.getDate(
                timeInMS,
                "hh:mm aaa");

        String date = utils.getDate(
                timeInMS,
                "d MMM");

        textToShow = time + "\n" + date;

        if (spaceBetweenTextNeeded) {
            String currentDate = utils.getDate(
                    System.currentTimeMillis(),
                    "d MMM yyyy");

            if (currentDate.contentEquals(utils.getDate(timeInMS, "d MMM yyyy"))) {
                textToShow = time + "\n" + context.getResources().getString(R.string.today);
            } else {
                // Yesterday is taken as exactly 24 * 60 * 60 * 1000 = 86,400,000 ms before now,
                // and the year in the pattern keeps the same day of an earlier year from matching.
                String yesterdayDate = utils.getDate(
                        System.currentTimeMillis() - (24 * 60 * 60 * 1000),
                        "d MMM yyyy");

                if (yesterdayDate.contentEquals(utils.getDate(timeInMS, "d MMM yyyy"))) {
                    textToShow = time + "\n" + context.getResources().getString(R.string.yesterday);
                }
            }
        }

        return textToShow;
    }

    /**
     * Same Today/Yesterday test as ConvertToShortTime, but the result is only the date part.
     */
    public static String ConvertToShortDate(Context context, long timeInMS, boolean spaceBetweenTextNeeded) {
        String date = utils.getDate(
                timeInMS,
                "d MMM");

        if (spaceBetweenTextNeeded) {
            String currentDate = utils.getDate(
                    System.currentTimeMillis(),
                    "d MMM yyyy");

            if (currentDate.contentEquals(utils.getDate(timeInMS, "d MMM yyyy"))) {
                date = context.getResources().getString(R.string.today);
            } else {
                String yesterdayDate = utils.getDate(
                        System.currentTimeMillis() - (24 * 60 * 60 * 1000),
                        "d MMM yyyy");

                if (yesterdayDate.contentEquals(utils.getDate(timeInMS, "d MMM yyyy"))) {
                    date = context.getResources().getString(R.string.yesterday);
                }
            }
        }

        return date;
    }

    /**
     * Drops every zero-width space (U+200B), then removes a greedy "(... messages):" part with its
     * surrounding spaces, or else trims trailing whitespace, and finally strips a trailing colon.
     * "Alice (3 messages): " becomes "Alice" and "Bob: " becomes "Bob".
     */
    public static String RemoveWhatsAppNumMessages(String msg) {
        if (msg == null)
            return null;

        String message = msg.replaceAll("\u200b", "");

        if (message.contains(" messages)")) {
            message = message.replaceAll("\\s*\\(.* messages\\):\\s*", "");
        } else {
            message = message.replaceFirst("\\s*$", "");
        }

        message = message.replaceFirst("\\s*:$", "");

        return message;
    }

    /**
     * month must be 1 to 12; any other value leaves the month name null, so it prints as "null".
     * Day 5, month 3 and 14:07 give "02:07 PM", with "5-Mar" on the next line.
     */
    public static String ConvertToShortTime(int day, int month, int year, int hour, int min, boolean spaceBetweenTextNeeded) {
        String textToShow = "";

        String monthString = null;

        switch (month) {
            case 1:
                monthString = "Jan";
                break;
            case 2:
                monthString = "Feb";
                break;
            case 3:
                monthString = "Mar";
                break;
            case 4:
                monthString = "Apr";
                break;
            case 5:
                monthString = "May";
                break;
            case 6:
                monthString = "Jun";
                break;
            case 7:
                monthString = "Jul";
                break;
            case 8:
                monthString = "Aug";
                break;
            case 9:
                monthString = "Sep";
                break;
            case 10:
                monthString = "Oct";
                break;
            case 11:
                monthString = "Nov";
                break;
            case 12:
                monthString = "Dec";
                break;
        }

        String time = ConvertToAMPMTime(hour, min);

        // Fixed English labels here, unlike the Context overloads, which read string resources.
        String today = "Today";
        String yesterday = "Yesterday";

        textToShow = time + "\n" + day + "-" + monthString;

        if (spaceBetweenTextNeeded) {
            int rVal = CheckTodayOrYesterday(day, month);

            if (rVal == 1) {
                textToShow = time + "\n" + today;
            } else if (rVal == 2) {
                textToShow = time + "\n" + yesterday;
            }
        }

        return textToShow;
    }

    /**
     * (hour + 11) % 12 + 1 maps 0 to 12 AM, 12 to 12 PM and 13 to 1 PM; hour is expected in 0..23.
     */
    public static String ConvertToAMPMTime(int hour, int minute) {
        String AMPM = "AM";

        if (hour > 11) {
            AMPM = "PM";
        }

        hour = (hour + 11) % 12 + 1;

        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + AMPM;
    }

    /**
     * Returns 1 for today, 2 for yesterday and 0 otherwise, comparing day and month only. The year
     * is ignored, and on the 1st the previous month's last day returns 0, because yesterday is
     * checked as day - 1 in the same month.
     */
    public static int CheckTodayOrYesterday(int day, int month) {
        Calendar calendar = Calendar.getInstance();

        int todayDate = calendar.get(Calendar.DAY_OF_MONTH);

        int currentMonth = calendar.get(Calendar.MONTH) + 1; // it starts with 0

        if (day == todayDate && currentMonth == month) {
            return 1;
        } else if (day == todayDate - 1 && currentMonth == month) {
            return 2;
        } else {
            // day is not today or yesterday
            return 0;
        }
    }

    /**
     * Returns "Today" or "Yesterday" per CheckTodayOrYesterday, or else a day-month heading such
     * as "7-Nov" for day 7, month 11.
     */
    public static String getHeadingDateString(int day, int month) {
        String monthString = null;

        int rVal = CheckTodayOrYesterday(day, month);

        if (rVal == 1) {
            return "Today";
        } else if (rVal == 2) {
            return "Yesterday";
        } else {
            switch (month) {
                case 1:
                    monthString = "Jan";
                    break;
                case 2:
                    monthString = "Feb";
                    break;
                case 3:
                    monthString = "Mar";
                    break;
                case 4:
                    monthString = "Apr";
                    break;
                case 5:
                    monthString = "May";
                    break;
                case 6:
                    monthString = "Jun";
                    break;
                case 7:
                    monthString = "Jul";
                    break;
                case 8:
                    monthString = "Aug";
                    break;
                case 9:
                    monthString = "Sep";
                    break;
                case 10:
                    monthString = "Oct";
                    break;
                case 11:
                    monthString = "Nov";
                    break;
                case 12:
                    monthString = "Dec";
                    break;
            }

            return day + "-" + monthString;
        }
    }
}
