/*
 * Shows the preference screen and, for as long as the activity lives, listens for changes to the
 * stored preferences. A change to either of the two automatic-wallpaper keys starts
 * BackgroundService. Changes to any other key start nothing.
 */
package lv.gka.realrosewallpapers.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import lv.gka.realrosewallpapers.R;
import lv.gka.realrosewallpapers.service.BackgroundService;

/**
 * The automatic wallpaper change: on or off, and how often. Each change starts BackgroundService,
 * which arms or cancels the alarm from these preferences.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Registered here and removed in onDestroy, so the listener lives exactly as long as the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later change reaches a destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The constants come first, so a null key, which the platform can pass when preferences
        // are cleared, simply does not match.
        if ("set_wlp_automatically_flag".equals(key) || "wlp_set_interval".equals(key)) {
            startService(new Intent(this, BackgroundService.class));
        }
    }
}
