/*
 * Robolectric test of the help screen. After setup it must hold one banner and show its action
 * bar. A click on the view tagged email_us must start a mailto send intent, and the Up item must
 * finish the activity.
 */
package com.ixtetia.livemobilelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpSendsFeedbackMailAndUpShowsTheAdThenCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(MainActivityTest.hasBanner(help.getWindow().getDecorView()));
        assertTrue(help.getSupportActionBar().isShowing());

        help.findViewById(android.R.id.content).findViewWithTag("email_us").performClick();
        Intent mail = MainActivityTest.nextStarted(help);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@developer.example", mail.getDataString());
        // utils.sendFeedbackMail joins the app name, BuildConfig.VERSION_NAME and the word
        // feedback, so renaming the app or changing the version changes this expected text.
        assertEquals("Live Mobile Location 1.10 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
