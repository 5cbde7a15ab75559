/*
 * Shows the gallery grid as a fragment and handles the paid removal of ads. purchaseRemoveAds asks
 * the store and, when the store says yes, writes the flag through setAdsDisabled. toggleRemoveAds
 * flips that flag only while the purchase is on record. setAdsDisabled is the one writer here, and
 * AdsManager.isAdsDisabled reads the same preference key back.
 */
package lv.gka.realrosewallpapers.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import lv.gka.realrosewallpapers.fragment.GalleryFragment;
import lv.gka.realrosewallpapers.util.AdsManager;
import stubs.billing.StoreBilling;

/**
 * Launcher: the gallery grid. Removing the ads is bought from the store's billing service, and
 * only its paid answer sets ADSDISABLEDFLAG.
 */
public class GalleryActivity extends AppCompatActivity {

    private static final String REMOVE_ADS_PRODUCT = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the fragment manager restores the
        // GalleryFragment itself, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GalleryFragment()).commit();
        }
    }

    public void purchaseRemoveAds() {
        if (StoreBilling.purchase(REMOVE_ADS_PRODUCT)) {
            setAdsDisabled(true);
        } else {
            Toast.makeText(this, "Purchase not completed. Ads stay on.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Once the removal is bought, turns the ads off and on again.
     */
    public void toggleRemoveAds() {
        if (StoreBilling.isPurchased(REMOVE_ADS_PRODUCT)) {
            setAdsDisabled(!AdsManager.isAdsDisabled(this));
        } else {
            Toast.makeText(this, "Remove ads is not purchased. Ads stay on.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setAdsDisabled(boolean disabled) {
        // commit writes synchronously, so an AdsManager read right after this call already sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("ADSDISABLEDFLAG", disabled).commit();
        Toast.makeText(this, disabled ? "Ads removed" : "Ads on", Toast.LENGTH_SHORT).show();
        // Rebuilds the options menu once the flag has changed.
        invalidateOptionsMenu();
    }
}
