/*
 * Tests PhotoActivity against the local WallpaperServer: the photo and its name, voting, the
 * wallpaper, reload and crop menu items, and the ad banner. Most tests reach the screen through
 * openPhoto, which loads the gallery, taps a cell and starts the intent that tap produced. The
 * others build PhotoActivity directly with an "itmposition" extra, an index into
 * UrlManager.mGalleryItemsGlobalData. Replies come in on network threads and are handed to the
 * main looper, so any check on them goes through waitFor, which keeps that looper running.
 */
package lv.gka.realrosewallpapers;

import static lv.gka.realrosewallpapers.TestSupport.menu;
import static lv.gka.realrosewallpapers.TestSupport.openPhoto;
import static lv.gka.realrosewallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

import lv.gka.realrosewallpapers.activity.PhotoActivity;
import lv.gka.realrosewallpapers.activity.PhotoCropActivity;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;
import lv.gka.realrosewallpapers.util.UrlManager;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the static state earlier tests left behind and gives the device a new ANDROID_ID,
        // so every test starts as a device that has not voted.
        TestSupport.useServer();
    }

    @Test
    public void showsThePhotoAndItsName() throws Exception {
        PhotoActivity photo = openPhoto(2);
        ImageView image = photo.findViewById(R.id.photo);

        assertEquals("Pink Rose", ((TextView) photo.findViewById(R.id.lblRateMe)).getText().toString());
        // The drawable becomes a BitmapDrawable only once the download is decoded and set, so the
        // size checks must wait for it.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap keeps the size of the image served for position 2, which the test expects to
        // be 1200x800.
        assertEquals(1200, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
    }

    @Test
    public void voteIsRecordedThenUpdatedAndTheStoredRatingShowsNextTime() throws Exception {
        PhotoActivity photo = openPhoto(1);
        RatingBar rating = photo.findViewById(R.id.ratingBar);
        // Gives the stored-rating reply time to arrive, so 0.5 and the missing toast are checked
        // after it and not before it could change them.
        TestSupport.settle();
        assertEquals(0.5f, rating.getRating(), 0f);
        assertNull(ShadowToast.getLatestToast());

        // Both votes come from the same ANDROID_ID, so the first is "recorded" and the second, on
        // the same photo, is "updated".
        rating.setRating(3.5f);
        photo.findViewById(R.id.vote).performClick();
        waitFor(() -> "Your vote is recorded".equals(ShadowToast.getTextOfLatestToast()));
        rating.setRating(4.5f);
        photo.findViewById(R.id.vote).performClick();
        waitFor(() -> "Your vote is updated".equals(ShadowToast.getTextOfLatestToast()));

        // A new screen for the same photo shows 4.5, the last vote sent, only once its rating
        // reply has arrived.
        RatingBar again = openPhoto(1).findViewById(R.id.ratingBar);
        waitFor(() -> again.getRating() == 4.5f);
    }

    @Test
    public void aVoteTheServerRefusesShowsItsAnswer() throws Exception {
        PhotoActivity photo = openPhoto(1);
        // With no ANDROID_ID the vote has no user id, and the toast carries the server's refusal
        // text.
        Settings.Secure.putString(photo.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        photo.findViewById(R.id.vote).performClick();
        waitFor(() -> "A vote needs a user id".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPositionOutsideTheSharedListClosesTheScreenWithAToast() {
        // As after a restart: no gallery has filled the shared list.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("itmposition", 3)).setup().get();

        // useServer left mGalleryItemsGlobalData null and launchGallery never ran, so position 3
        // cannot be read. The toast and the finish both happen during setup, so no waitFor is
        // needed.
        assertEquals("Can not read data", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aVoteThatFailsAfterTheScreenHasClosedIsDropped() throws Exception {
        // Port 0 binds a free port, and the socket never accepts, so a request sent to it gets no
        // answer until the socket closes.
        try (ServerSocket down = new ServerSocket(0)) {
            UrlManager.BASE_URL = "http://localhost:" + down.getLocalPort() + "/";
            // A one-item list whose photo is on that port, so position 0 can be read without
            // launchGallery.
            UrlManager.mGalleryItemsGlobalData = new ArrayList<>(Collections.singletonList(new Gson().fromJson(
                    "{id:'1',name:'Red Rose',photo_src:'" + UrlManager.BASE_URL + "1.png'}", GalleryPictureJSON.class)));
            ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
                    new Intent().putExtra("itmposition", 0)).setup();
            // The Retrofit is read by reflection only to reach its OkHttp dispatcher and count the
            // calls still running.
            Retrofit retrofit = ReflectionHelpers.getField(TestSupport.fragment(controller.get()), "retrofit");
            controller.get().findViewById(R.id.vote).performClick();
            controller.pause().stop().destroy();

            // Closing the socket makes the vote, still pending after destroy, fail.
            down.close();
            Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0);
            // Runs any failure callback that was posted to the main looper after the screen was
            // destroyed; the test passes if that throws nothing.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void setWallpaperSetsTheLoadedPhotoScaledToTheDesiredSize() throws Exception {
        PhotoActivity photo = openPhoto(1);
        WallpaperManager wm = WallpaperManager.getInstance(photo);
        // The shadow in this test tree keeps this size, and the wallpaper action scales the photo
        // to it.
        wm.suggestDesiredDimensions(1080, 1920);

        ImageView image = photo.findViewById(R.id.photo);
        // The wallpaper is made from the loaded photo, so the menu click waits until the photo is
        // shown.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        shadowOf(photo).clickMenuItem(R.id.mn_setwallpaper);
        waitFor(() -> "Wallpaper changed".equals(ShadowToast.getTextOfLatestToast()));
        // The result is 1080x1920 whatever size the photo was served at.
        Bitmap wallpaper = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080, wallpaper.getWidth());
        assertEquals(1920, wallpaper.getHeight());
    }

    @Test
    public void setWallpaperBeforeThePhotoHasLoadedSaysItCannot() throws Exception {
        TestSupport.launchGallery();
        // A port that never answers keeps the photo loading for the whole test.
        try (ServerSocket silent = new ServerSocket(0)) {
            UrlManager.mGalleryItemsGlobalData.get(0)
                    .setPhoto_src("http://localhost:" + silent.getLocalPort() + "/slow.png");
            PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                    new Intent().putExtra("itmposition", 0)).setup().get();

            shadowOf(photo).clickMenuItem(R.id.mn_setwallpaper);
            waitFor(() -> "Cannot set image as wallpaper".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void afterAFailedLoadReloadFetchesThePhotoAgain() throws Exception {
        TestSupport.launchGallery();
        GalleryPictureJSON item = UrlManager.mGalleryItemsGlobalData.get(0);
        try (ServerSocket moved = new ServerSocket(0)) {
            // The image's old address answers once the menu is there: the socket closes unread.
            item.setPhoto_src("http://localhost:" + moved.getLocalPort() + "/old.png");
            PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                    new Intent().putExtra("itmposition", 0)).setup().get();
            // The load must fail after the menu exists, so the screen has to change items in a
            // menu that is already built.
            waitFor(() -> menu(photo) != null);
            moved.close();

            // After a failed load only reload is offered; crop and set wallpaper stay hidden.
            waitFor(() -> menu(photo).findItem(R.id.mn_reload).isVisible());
            assertFalse(menu(photo).findItem(R.id.mn_crop).isVisible());
            assertFalse(menu(photo).findItem(R.id.mn_setwallpaper).isVisible());

            shadowOf(photo).clickMenuItem(R.id.mn_reload);
            ImageView image = photo.findViewById(R.id.photo);
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            // Reload also replaced the item's address in the shared list with BASE_URL plus
            // "images/1.png", an address the server does answer.
            assertEquals(UrlManager.BASE_URL + "images/1.png", item.getPhoto_src());
        }
    }

    @Test
    public void theAdBannerShowsUnlessAdsAreDisabled() throws Exception {
        PhotoActivity photo = openPhoto(0);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.BannerBottom).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.adView).getVisibility());

        // commit writes at once, so the screen opened next sees the flag when it is created.
        PreferenceManager.getDefaultSharedPreferences(photo).edit()
                .putBoolean("ADSDISABLEDFLAG", true).commit();
        PhotoActivity noAds = openPhoto(0);
        // Only screens created after the flag is set hide their banners; the first screen is not
        // checked again.
        assertEquals(View.GONE, noAds.findViewById(R.id.BannerBottom).getVisibility());
        assertEquals(View.GONE, noAds.findViewById(R.id.BannerBottom1).getVisibility());
        assertEquals(View.GONE, noAds.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void cropAndTappingThePhotoOpenTheCropScreenAndBackCloses() throws Exception {
        // buildActivity does not create the activity yet, so the list that launchGallery fills on
        // the next line is there when setup runs; position 4 is "Orange Rose".
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("itmposition", 4));
        TestSupport.launchGallery();
        PhotoActivity photo = controller.setup().get();

        shadowOf(photo).clickMenuItem(R.id.mn_crop);
        // getNextStartedActivity removes the intent it returns, so the second call below gets the
        // tap's intent and not the menu's.
        Intent crop = shadowOf(photo).getNextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        // The whole item travels as a Serializable extra named "item".
        assertEquals("Orange Rose", ((GalleryPictureJSON) crop.getSerializableExtra("item")).getName());
        photo.findViewById(R.id.photo).performClick();
        assertEquals(PhotoCropActivity.class.getName(),
                shadowOf(photo).getNextStartedActivity().getComponent().getClassName());

        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        controller.pause().stop().destroy();
    }
}
