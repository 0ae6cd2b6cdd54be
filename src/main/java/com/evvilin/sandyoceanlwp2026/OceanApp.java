/*
 * Starts the Mobile Ads SDK once when the application process is created, ignoring the
 * initialization status it reports.
 */
package com.evvilin.sandyoceanlwp2026;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

/** Initializes AdMob once for the whole app. */
public class OceanApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, (InitializationStatus status) -> {
        });
    }
}
