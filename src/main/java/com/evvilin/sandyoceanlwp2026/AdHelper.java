/*
 * Fetches an interstitial ad unit id from string resources and asks the ads SDK to load one
 * interstitial, showing it on the given activity from the load callback as soon as it arrives. A
 * missing resource, a load failure or a show failure ends the attempt silently, so callers get no
 * result or error back.
 */
package com.evvilin.sandyoceanlwp2026;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdHelper {

    private AdHelper() { }

    /** Loads an interstitial and shows it as soon as it is ready (best-effort). */
    public static void showInterstitialOnce(Activity act) {
        final String adUnitId;
        try {
            // getString throws when the resource is absent, and the catch turns that into a quiet
            // return before any ad request is made.
            adUnitId = act.getString(R.string.admob_interstitial_id);
        } catch (Throwable t) {
            return; // no ad id configured
        }

        InterstitialAd.load(act, adUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The dismissal callback does nothing, so no follow-up ad is loaded and
                        // each call shows at most one ad.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override public void onAdDismissedFullScreenContent() { }
                        });
                        try {
                            ad.show(act);
                        } catch (Throwable ignored) {
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Load failures are ignored.
                    }
                });
    }
}
