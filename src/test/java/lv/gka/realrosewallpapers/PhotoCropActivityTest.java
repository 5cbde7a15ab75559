/*
 * Tests PhotoCropActivity started with exactly the intent that PhotoActivity's crop menu item
 * sends. setUp captures that intent, and each test builds its own screen from it. The screen hands
 * the photo to CropImageView, whose crop rectangle decides what getCroppedImage returns. Cropping
 * and setting the wallpaper both finish on the main looper, so their results are awaited with
 * waitFor.
 */
package lv.gka.realrosewallpapers;

import static lv.gka.realrosewallpapers.TestSupport.menu;
import static lv.gka.realrosewallpapers.TestSupport.openPhoto;
import static lv.gka.realrosewallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lv.gka.realrosewallpapers.activity.PhotoActivity;
import lv.gka.realrosewallpapers.activity.PhotoCropActivity;
import lv.gka.realrosewallpapers.fragment.PhotoCropFragment;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;

/**
 * The crop screen as the photo screen starts it, on "Red Rose", 1080x1920.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    private Intent intent;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        PhotoActivity photo = openPhoto(0);
        shadowOf(photo).clickMenuItem(R.id.mn_crop);
        // The intent is only kept, never started.
        intent = shadowOf(photo).getNextStartedActivity();
    }

    private PhotoCropActivity openLoaded() throws Exception {
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // getCroppedImage stays null until the bitmap is set, and menu stays null until the
        // options menu is built; menu clicks need both.
        waitFor(() -> view.getCroppedImage() != null && menu(crop) != null);
        return crop;
    }

    private static PhotoCropFragment fragment(PhotoCropActivity crop) {
        return (PhotoCropFragment) TestSupport.fragment(crop);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void thePhotoLoadsIntoTheCropView() throws Exception {
        PhotoCropActivity crop = openLoaded();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // No crop rectangle has been set yet, so the whole image comes back.
        assertEquals("1080x1920", size(view.getCroppedImage()));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.resultImageView).getVisibility());
    }

    @Test
    public void aPhotoThatCannotLoadClosesTheScreen() throws Exception {
        GalleryPictureJSON item = (GalleryPictureJSON) intent.getSerializableExtra("item");
        // A new intent carries the changed item, which now points at a path the test expects the
        // server to fail.
        item.setPhoto_src(item.getPhoto_src().replace("/1.png", "/missing.png"));
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class,
                new Intent().putExtra("item", item)).setup().get();

        // The failure comes back through the main looper, so the toast is checked only once the
        // screen is finishing.
        waitFor(crop::isFinishing);
        assertEquals("Failed to load image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropShowsTheResultAndUndoBringsBackTheWholeImage() throws Exception {
        PhotoCropActivity crop = openLoaded();
        // Sets the rectangle directly, with no drag; with it the crop of the 1080x1920 image is
        // 400x900.
        fragment(crop).setInitialCropRect();
        assertTrue(menu(crop).findItem(R.id.main_action_crop).isVisible());

        // The crop's completion is posted to the view, so the menu change needs the looper to run.
        shadowOf(crop).clickMenuItem(R.id.main_action_crop);
        waitFor(() -> menu(crop).findItem(R.id.main_action_crop_undo).isVisible());
        ImageView result = crop.findViewById(R.id.resultImageView);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.cropImageView).getVisibility());
        assertEquals("400x900", size(((BitmapDrawable) result.getDrawable()).getBitmap()));
        assertTrue(menu(crop).findItem(R.id.main_action_set_wp).isVisible());
        assertFalse(menu(crop).findItem(R.id.main_action_crop).isVisible());

        // Undo brings back the crop view with its whole image and hides set wallpaper until the
        // next crop.
        shadowOf(crop).clickMenuItem(R.id.main_action_crop_undo);
        waitFor(() -> menu(crop).findItem(R.id.main_action_crop).isVisible());
        CropImageView view = crop.findViewById(R.id.cropImageView);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        assertEquals("1080x1920", size(view.getCroppedImage()));
        assertFalse(menu(crop).findItem(R.id.main_action_set_wp).isVisible());
    }

    /**
     * With no wanted size, ChangeWallpaper sets the bitmap as it is.
     */
    @Test
    public void setWallpaperSetsTheCroppedImageOrTheWholeOne() throws Exception {
        PhotoCropActivity crop = openLoaded();
        WallpaperManager wm = WallpaperManager.getInstance(crop);

        // Before any crop, the fragment sets the whole loaded image.
        fragment(crop).setWallpaper();
        waitFor(() -> "Wallpaper changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1080x1920", size(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM)));

        fragment(crop).setInitialCropRect();
        // The two clicks run back to back; waitFor then runs the looper until the wallpaper has
        // the cropped size.
        shadowOf(crop).clickMenuItem(R.id.main_action_crop);
        shadowOf(crop).clickMenuItem(R.id.main_action_set_wp);
        waitFor(() -> size(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM)).equals("400x900"));
    }
}
