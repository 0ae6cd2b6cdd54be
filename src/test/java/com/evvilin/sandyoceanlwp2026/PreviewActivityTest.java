/*
 * Tests the launcher screen under Robolectric. launch finds the manifest's launcher activity by
 * intent resolution and builds it. It then idles the main looper, so ad initialization and the
 * interstitial load and show, all posted to that looper, have finished. The tests check the
 * application class, a single logged interstitial for the configured unit id, and the two buttons:
 * preview names the wallpaper service and falls back to the chooser, and back closes the screen.
 */
package com.evvilin.sandyoceanlwp2026;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity as the system does. */
    private PreviewActivity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the launcher intent, rather than naming the class, also checks that the
        // manifest registers this activity for launch.
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        PreviewActivity activity = Robolectric
                .buildActivity(Class.forName(name).asSubclass(PreviewActivity.class), main)
                .setup().get();
        // The ad load answers through a Handler post, so without this idle the interstitial would
        // not yet have been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchStartsAppAndShowsOneInterstitial() throws Exception {
        launch();
        assertTrue(app instanceof OceanApp);
        // Each show logs one line under this tag with its unit id. Exactly one line means one
        // interstitial per launch.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg
                .contains(app.getString(R.string.admob_interstitial_id)));
    }

    @Test
    public void openPreviewNamesTheWallpaperService() throws Exception {
        PreviewActivity activity = launch();
        activity.findViewById(R.id.btnOpenPreview).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        assertEquals(new ComponentName(app, OceanWallpaperService.class),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void openPreviewFallsBackToChooserWhenPreviewIsMissing() throws Exception {
        PreviewActivity activity = launch();
        // With this set, starting an activity that nothing resolves fails, so the preview intent
        // fails and the button has to try the chooser.
        shadowOf(app).checkActivities(true);
        Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "Chooser";
        // Registering the chooser intent makes the fallback resolvable, so its start is recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, info);

        activity.findViewById(R.id.btnOpenPreview).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backFinishesTheScreen() throws Exception {
        PreviewActivity activity = launch();
        activity.findViewById(R.id.btnBack).performClick();
        // isFinishing is true once finish has been called, even before the activity is destroyed.
        assertTrue(activity.isFinishing());
    }
}
