// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the real ad service.
package com.google.android.gms.ads;

/** Handed to a load callback when no ad could be loaded. */
public class LoadAdError {
    public LoadAdError() {}
}
