package com.ixtetia.livemobilelocation.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetia.livemobilelocation.BuildConfig;
import com.ixtetia.livemobilelocation.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: banner ads, feedback mail, sharing the app, and date text.
 */
public class utils {

    /**
     * Puts a banner into the screen's ad_container, which every layout with a banner holds.
     */
    public static void AddAdView(Activity activity) {
        AddAdView(activity.findViewById(android.R.id.content), activity);
    }

    /**
     * Puts a banner into the ad_container inside the given view, e.g. a dialog's layout.
     */
    public static void AddAdView(View view, Context context) {
        ViewGroup container = view.findViewById(R.id.ad_container);

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.admob_banner_ad));
        container.addView(adView);

        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void sendFeedbackMail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@developer.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " feedback");

        // Without a mail app there is nothing to send with.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Shares the app's store link through a chooser.
     */
    public static void shareTextUrl(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);

        context.startActivity(Intent.createChooser(share, "Share Using"));
    }

    /**
     * Formats the time with the pattern, in the default locale and time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(milliSeconds));
    }
}
