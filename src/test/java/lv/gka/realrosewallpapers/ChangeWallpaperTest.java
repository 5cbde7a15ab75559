/*
 * Checks the two image steps of ChangeWallpaper against a WallpaperManager asked for a 1080x1920
 * wallpaper. scaleBitmap resizes by a named mode while keeping the aspect ratio. prepareBitmap
 * then fits the result to exactly that size. The inputs are blank ARGB_8888 bitmaps of chosen
 * sizes, so no image is loaded.
 */
package lv.gka.realrosewallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lv.gka.realrosewallpapers.asynctasks.ChangeWallpaper;

/**
 * Scaling and fitting to a wanted wallpaper size of 1080x1920.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeWallpaperTest {

    private WallpaperManager wm;
    private ChangeWallpaper change;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wm = WallpaperManager.getInstance(activity);
        // Sets the target size that both methods read from the WallpaperManager.
        wm.suggestDesiredDimensions(1080, 1920);
        // The task is never executed; only its bitmap methods are called.
        change = new ChangeWallpaper(activity, null);
    }

    @Test
    public void scaleBitmapKeepsTheAspectRatioForEachAspect() {
        Bitmap portrait = bitmap(600, 900);
        Bitmap landscape = bitmap(1000, 500);

        // For 600x900 by height, 1920/900 scales the width to 1280. By width, 1080/600 scales the
        // height to 1620.
        assertSize(1280, 1920, change.scaleBitmap(portrait, "height", wm));
        assertSize(1080, 1620, change.scaleBitmap(portrait, "width", wm));
        // autofit scales this portrait by height and the 1000x500 landscape by width, giving
        // 1080x540. autofill does the opposite, giving 1080x1620 and 3840x1920 (1000 * 1920/500).
        assertSize(1280, 1920, change.scaleBitmap(portrait, "autofit", wm));
        assertSize(1080, 540, change.scaleBitmap(landscape, "autofit", wm));
        assertSize(1080, 1620, change.scaleBitmap(portrait, "autofill", wm));
        assertSize(3840, 1920, change.scaleBitmap(landscape, "autofill", wm));
        // An unknown mode name is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> change.scaleBitmap(portrait, "stretch", wm));
    }

    @Test
    public void prepareBitmapCentresASmallerOneKeepsAFittingOneAndCropsALargerOne() {
        Bitmap small = bitmap(1080, 1620);
        small.eraseColor(Color.RED);
        // 1080x1620 in a 1080x1920 frame leaves 300 spare rows, 150 above and 150 below. Rows 0 to
        // 149 stay transparent, rows 150 to 1769 are red, and rows from 1770 on are transparent
        // again.
        Bitmap centred = change.prepareBitmap(small, wm);
        assertSize(1080, 1920, centred);
        assertEquals(Color.TRANSPARENT, centred.getPixel(5, 149));
        assertEquals(Color.RED, centred.getPixel(5, 150));
        assertEquals(Color.RED, centred.getPixel(5, 1769));
        assertEquals(Color.TRANSPARENT, centred.getPixel(5, 1770));

        Bitmap fitting = bitmap(1080, 1920);
        // An exact fit comes back as the same object, not a copy.
        assertSame(fitting, change.prepareBitmap(fitting, wm));

        Bitmap wide = bitmap(3840, 1920);
        Bitmap tall = bitmap(1080, 2400);
        // Larger bitmaps, wide or tall, come back as a new 1080x1920 bitmap.
        assertNotSame(wide, change.prepareBitmap(wide, wm));
        assertSize(1080, 1920, change.prepareBitmap(wide, wm));
        assertSize(1080, 1920, change.prepareBitmap(tall, wm));
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
