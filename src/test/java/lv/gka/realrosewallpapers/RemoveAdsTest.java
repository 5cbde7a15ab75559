/*
 * Tests the gallery's remove-ads and ads-toggle menu items, whose outcome depends on
 * StoreBilling's answer. useServer resets that answer to unpaid before every test, and
 * AdsManager.isAdsDisabled reports the stored result.
 */
package lv.gka.realrosewallpapers;

import static lv.gka.realrosewallpapers.TestSupport.menu;
import static lv.gka.realrosewallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lv.gka.realrosewallpapers.activity.GalleryActivity;
import lv.gka.realrosewallpapers.util.AdsManager;
import stubs.billing.StoreBilling;

/**
 * The store's answer is the billing stand-in's: unpaid unless the test says paid.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        // These tests use only the menu, so they do not wait for the gallery's photos.
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    @Test
    public void unpaidRemoveAdsKeepsTheAdsAndSaysSo() {
        shadowOf(gallery).clickMenuItem(R.id.removeads);

        // The toast is already there after the click, so the unpaid path finishes without the
        // looper running.
        assertEquals("Purchase not completed. Ads stay on.", ShadowToast.getTextOfLatestToast());
        assertFalse(AdsManager.isAdsDisabled(gallery));
        assertTrue(menu(gallery).findItem(R.id.removeads).isVisible());
    }

    @Test
    public void paidRemoveAdsHidesTheItemAndThePhotoBanner() throws Exception {
        StoreBilling.answerPaid(true);
        shadowOf(gallery).clickMenuItem(R.id.removeads);

        assertTrue(AdsManager.isAdsDisabled(gallery));
        // The flag is set at once, but the item is hidden later through the main looper, so that
        // is awaited.
        waitFor(() -> !menu(gallery).findItem(R.id.removeads).isVisible());
        // The flag outlives the gallery, so a photo screen opened afterwards hides its banner.
        assertEquals(View.GONE, TestSupport.openPhoto(0).findViewById(R.id.BannerBottom).getVisibility());
    }

    @Test
    public void unpaidAdsToggleChangesNothingAndSaysSo() {
        shadowOf(gallery).clickMenuItem(R.id.adstoggle);

        assertEquals("Remove ads is not purchased. Ads stay on.", ShadowToast.getTextOfLatestToast());
        assertFalse(AdsManager.isAdsDisabled(gallery));
    }

    @Test
    public void paidAdsToggleTurnsTheAdsOffAndOnAgain() {
        StoreBilling.answerPaid(true);

        // When the answer is paid, each click flips the setting.
        shadowOf(gallery).clickMenuItem(R.id.adstoggle);
        assertTrue(AdsManager.isAdsDisabled(gallery));
        shadowOf(gallery).clickMenuItem(R.id.adstoggle);
        assertFalse(AdsManager.isAdsDisabled(gallery));
    }
}
