/*
 * Shows a screen whose buttons either close it or send the user to the system live wallpaper
 * preview for this app's wallpaper service.
 */
package com.evvilin.sandyoceanlwp2026;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        AdHelper.showInterstitialOnce(this);

        findViewById(R.id.btnOpenPreview).setOnClickListener(v -> openSystemPreview());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    /**
     * Opens the system preview for this wallpaper's service. If that activity cannot be started,
     * it falls back to the general live wallpaper chooser, and if that also fails nothing happens.
     */
    private void openSystemPreview() {
        try {
            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, OceanWallpaperService.class));
            startActivity(i);
        } catch (Throwable t) {
            try {
                startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
            } catch (Throwable ignored) {}
        }
    }
}
