/*
 * Robolectric tests of the HistoryItem text helpers and of reading stored entries back. Most
 * expected strings are built with utils.getDate in the default locale and time zone, so they match
 * whatever the host uses. The last test stores two entries through Settings and reads them through
 * getItems.
 */
package com.ixtetia.livemobilelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtetia.livemobilelocation.utility.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryItemTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    @Test
    public void shortTimeAndDateTexts() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        String time = utils.getDate(now, "hh:mm aaa");
        // A time from today gets Today under the clock text when the flag is true. With false, the
        // short day and month follow instead.
        assertEquals(time + "\nToday", HistoryItem.ConvertToShortTime(context, now, true));
        assertEquals(time + "\n" + utils.getDate(now, "d MMM"), HistoryItem.ConvertToShortTime(context, now, false));
        assertEquals("Yesterday", HistoryItem.ConvertToShortDate(context, now - DAY, true));
        assertEquals(utils.getDate(now - 9 * DAY, "d MMM"), HistoryItem.ConvertToShortDate(context, now - 9 * DAY, true));

        // GregorianCalendar uses the default time zone, the same one getDate formats in. So hour
        // 21, minute 7 comes back as 09:07 PM on any host.
        long march5 = new GregorianCalendar(2026, Calendar.MARCH, 5, 21, 7).getTimeInMillis();
        assertEquals("05/03/2026 09:07 PM 5 Mar", utils.getDate(march5, "dd/MM/yyyy hh:mm aaa d MMM"));
        assertEquals("09:07 PM\n5-Mar", HistoryItem.ConvertToShortTime(5, 3, 2026, 21, 7, false));
    }

    @Test
    public void clockAndDayRules() {
        // Hour 0 maps to 12 AM and hour 12 to 12 PM, while 21 becomes 09 PM.
        assertEquals("12:05 AM", HistoryItem.ConvertToAMPMTime(0, 5));
        assertEquals("12:00 PM", HistoryItem.ConvertToAMPMTime(12, 0));
        assertEquals("09:30 PM", HistoryItem.ConvertToAMPMTime(21, 30));

        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH) + 1;
        // Next month, wrapping at the year's end: for month 12, 12 % 12 + 1 = 1.
        int otherMonth = month % 12 + 1;
        // CheckTodayOrYesterday returns 1 for today, 2 for the day before and 0 for another month,
        // as these asserts show.
        assertEquals(1, HistoryItem.CheckTodayOrYesterday(day, month));
        assertEquals(0, HistoryItem.CheckTodayOrYesterday(day, otherMonth));
        assertEquals("Today", HistoryItem.getHeadingDateString(day, month));
        assertEquals(day + "-" + new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                "Nov", "Dec"}[otherMonth - 1], HistoryItem.getHeadingDateString(day, otherMonth));
        assertEquals(2, HistoryItem.CheckTodayOrYesterday(day - 1, month));
        assertEquals("Yesterday", HistoryItem.getHeadingDateString(day - 1, month));
        assertEquals("12:00 PM\nYesterday", HistoryItem.ConvertToShortTime(day - 1, month, 2026, 12, 0, true));
    }

    @Test
    public void removeWhatsAppNumMessages() {
        // The bracketed message count, a zero-width space and the trailing colon and space are all
        // removed, and null passes through unchanged.
        assertEquals("Team", HistoryItem.RemoveWhatsAppNumMessages("Team (3 messages): "));
        assertEquals("Team", HistoryItem.RemoveWhatsAppNumMessages("Te\u200bam: "));
        assertEquals(null, HistoryItem.RemoveWhatsAppNumMessages(null));
    }

    @Test
    public void getItemsListsStoredEntriesNewestFirst() {
        long before = System.currentTimeMillis();
        Settings settings = MainActivityTest.storedSettings();
        settings.addAddress("Old", "old link", "old", 1, 2, 3);
        settings.addAddress("New", "new link", "new", 4, 5, 6);
        settings.SaveSettings();

        ArrayList<HistoryItem> items = HistoryItem.getItems(RuntimeEnvironment.getApplication(), null);
        assertEquals(2, items.size());
        HistoryItem newest = items.get(0);
        assertEquals("New|new link|new|4.0|5.0", newest.GetAddress() + "|" + newest.GetMapLink() + "|"
                + newest.GetTagName() + "|" + newest.GetLat() + "|" + newest.GetLon());
        // The first item's entry ID matches the second stored address, the one added last.
        assertEquals(settings.getAddressList().get(1).entryID, newest.GetEntryID());
        assertTrue(newest.GetTimeInMS() >= before);
    }
}
