/*
 * Reads the ads switch from the default shared preferences.
 */
package lv.gka.realrosewallpapers.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * ADSDISABLEDFLAG is set true only by a paid answer of the billing service (GalleryActivity).
 */
public class AdsManager {

    public static boolean isAdsDisabled(Context context) {
        // Gives false, ads on, when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ADSDISABLEDFLAG", false);
    }
}
