/*
 * Tests that a Settings object keeps its flags and address entries once saved, by saving through
 * one instance and reading through a fresh one from MainActivityTest.storedSettings(). They also
 * check that rename and delete find entries by entryID, and that saving a shortened list leaves no
 * old entries behind.
 */
package com.ixtetia.livemobilelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Joins the tag names with single spaces; trim() drops the trailing space, so an empty list
     * gives an empty string.
     */
    private static String tags(Settings settings) {
        StringBuilder tags = new StringBuilder();
        for (Address address : settings.getAddressList()) {
            tags.append(address.tagName).append(' ');
        }
        return tags.toString().trim();
    }

    @Test
    public void flagsAndEntriesAreKeptAcrossInstances() {
        Settings settings = MainActivityTest.storedSettings();
        settings.setTOSAccepted(true);
        settings.setAppUsed(true);
        settings.addAddress("Street", "http://maps.google.com/?q=1.5,2.5", "home", 1.5f, 2.5f, 8);
        settings.SaveSettings();

        Settings again = MainActivityTest.storedSettings();
        assertTrue(again.isTOSAccepted() && again.isAppUsed() && !again.isAppRated());
        Address stored = again.getAddressList().get(0);
        // The accuracy goes in as the int 8 and is expected back as "8.0", so it is read back as a
        // floating-point value.
        assertEquals("Street|http://maps.google.com/?q=1.5,2.5|home|1.5|2.5|8.0", stored.address + "|"
                + stored.mapLink + "|" + stored.tagName + "|" + stored.lat + "|" + stored.lon + "|" + stored.acc);
    }

    @Test
    public void deleteAndRenameActOnTheEntryWithThatIdAndAShorterListReplacesALonger() {
        Settings settings = MainActivityTest.storedSettings();
        for (String tag : new String[] {"a", "b", "c"}) {
            settings.addAddress("Street " + tag, "link", tag, 0, 0, 0);
        }
        settings.SaveSettings();

        settings.updateTagName(settings.getAddressList().get(2).entryID, "z");
        settings.deleteAddress(settings.getAddressList().get(1).entryID);
        settings.deleteAddress("no such id");
        settings.SaveSettings();

        // Trace: a b c, then entry 2 is renamed to give a b z, then entry 1 is deleted to give a
        // z; the unknown id changes nothing.
        assertEquals("a z", tags(MainActivityTest.storedSettings()));
    }
}
