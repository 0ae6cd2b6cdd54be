/*
 * Checks end to end that the settings screen, found the way the wallpaper picker finds it, writes
 * values that a running renderer picks up. The engine is built first so its preference listener is
 * in place. WallpaperInfo then reads the service's metadata to name the settings activity. The
 * test clicks the first list row and presses left on the second row's slider, checking the
 * renderer's state after each.
 */
package com.evvilin.sandyoceanlwp2026;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchAndSliderReachRunningWallpaperRenderer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Built before any setting changes, so the new values can only reach it through its
        // preference listener.
        WallpaperService.Engine engine =
                Robolectric.setupService(OceanWallpaperService.class).onCreateEngine();
        Field field = engine.getClass().getDeclaredField("renderer");
        field.setAccessible(true);
        OceanRenderer renderer = (OceanRenderer) field.get(engine);

        // The wallpaper picker finds the settings screen through the service's xml/wallpaper.
        WallpaperInfo info = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
        // asSubclass fails unless the named class is SettingsActivity or extends it.
        SettingsActivity activity = Robolectric.buildActivity(
                Class.forName(info.getSettingsActivity()).asSubclass(SettingsActivity.class))
                .setup().get();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        RecyclerView list = ((PreferenceFragmentCompat) fragment).getListView();

        // Rows are found by adapter position: 0 is the ripples switch and 1 the speed slider. One
        // click turns ripples off.
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // ripples switch
        assertFalse(renderer.areRipplesEnabled());

        SeekBar speed = list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(androidx.preference.R.id.seekbar);
        // One step left must leave the slider at 0.95 of its range, giving 0.07 + 0.21 × 0.95 =
        // 0.2695.
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Field rippleSpeed = OceanRenderer.class.getDeclaredField("rippleSpeed");
        rippleSpeed.setAccessible(true);
        assertEquals(0.07f + (0.28f - 0.07f) * 0.95f, rippleSpeed.getFloat(renderer), 1e-5f);
    }
}
