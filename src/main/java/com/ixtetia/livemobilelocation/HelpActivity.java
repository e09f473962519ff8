/*
 * Shows the help screen, passes itself to utils.AddAdView, enables the up arrow, and sends
 * feedback mail when the button tagged "email_us" is clicked. An interstitial ad is requested as
 * soon as the screen is created. Leaving the screen by back or the up arrow shows that ad if it
 * has loaded, and otherwise just finishes. When a shown ad is dismissed or fails to show, its
 * callback finishes the activity, so the exit completes either way.
 */
package com.ixtetia.livemobilelocation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtetia.livemobilelocation.utility.utils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class HelpActivity extends AppCompatActivity {

    /**
     * Non-null only between a successful load and the moment the ad is shown; onBackPressed treats
     * non-null as ready to show.
     */
    private InterstitialAd mInterstitial = null;
    /**
     * Lets the ad callbacks finish this activity.
     */
    private Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setContentView(R.layout.help);

        utils.AddAdView(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        LoadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing home through onBackPressed gives the up arrow the same show-ad-then-exit
            // path as the back key.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void buttonClick(View view) {
        // Actions are told apart by the view's tag string, not its id.
        if (view.getTag().equals("email_us")) {
            utils.sendFeedbackMail(this);
        }
    }

    private void LoadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // The load is asynchronous; until onAdLoaded runs, mInterstitial stays null and back
            // exits at once.
            InterstitialAd.load(
                    this,
                    getResources().getString(R.string.admob_fullscreen_ad),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                            mInterstitial = interstitialAd;

                            mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cleared on show so a later back press cannot show the same
                                    // ad again.
                                    mInterstitial = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    mActivity.finish();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    mActivity.finish();
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                            mInterstitial = null;
                        }
                    }
            );
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        if (mInterstitial != null)
            mInterstitial.show(this);
        else
            finish();
    }
}
