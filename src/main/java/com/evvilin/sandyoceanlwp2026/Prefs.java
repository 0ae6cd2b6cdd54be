/*
 * Holds the SharedPreferences key names for the wallpaper settings and the default value for each
 * one. The class holds constants only and has a private constructor, so it is never instantiated;
 * code reading a setting pairs each key with its default here.
 */
package com.evvilin.sandyoceanlwp2026;

public final class Prefs {
    private Prefs() {}

    // Keys
    public static final String KEY_RIPPLES_ENABLED = "pref_ripples_enabled";
    public static final String KEY_CAUSTIC_BRIGHTNESS = "pref_caustic_brightness";
    public static final String KEY_CAUSTIC_SIZE = "pref_caustic_size";
    public static final String KEY_RIPPLE_INTENSITY = "pref_ripple_intensity";
    public static final String KEY_WATER_MOTION = "pref_water_motion";
    public static final String KEY_RIPPLE_SPEED = "pref_ripple_speed";

    // Defaults
    public static final boolean DEFAULT_RIPPLES_ENABLED = true;
    public static final int DEFAULT_CAUSTIC_BRIGHTNESS = 72;
    public static final int DEFAULT_CAUSTIC_SIZE = 62;
    public static final int DEFAULT_RIPPLE_INTENSITY = 72;
    public static final int DEFAULT_WATER_MOTION = 58;

    public static final int DEFAULT_RIPPLE_SPEED = 100;
}
