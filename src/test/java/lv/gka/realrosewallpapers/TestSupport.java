/*
 * Shared helpers for the tests. useServer resets the app's static state and points the app at one
 * local WallpaperServer; tests call it first, in setUp. waitFor and settle drive the main looper
 * while replies arrive, and launchGallery and openPhoto reach screens through the gallery.
 */
package lv.gka.realrosewallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lv.gka.realrosewallpapers.activity.GalleryActivity;
import lv.gka.realrosewallpapers.activity.PhotoActivity;
import lv.gka.realrosewallpapers.util.UrlManager;
import stubs.billing.StoreBilling;
import stubs.server.WallpaperServer;

/**
 * Points the app at the stand-in server, resets the static state that outlives an app, and
 * starts screens as the app itself starts them.
 */
public final class TestSupport {

    /**
     * Created on first use; later calls reuse it instead of starting another server.
     */
    private static WallpaperServer sServer;

    private TestSupport() {
    }

    /**
     * Call before the app's first request: App builds its Retrofit with BASE_URL on first use.
     */
    public static WallpaperServer useServer() throws IOException {
        if (sServer == null) {
            sServer = new WallpaperServer(0);
        }
        UrlManager.BASE_URL = sServer.url();
        UrlManager.GALLERY_DATA_OFFSET = 0;
        UrlManager.SEARCH_KEYWORD = "";
        // Null, so a screen built without launchGallery finds no list to read.
        UrlManager.mGalleryItemsGlobalData = null;
        StoreBilling.answerPaid(false);
        // A new ANDROID_ID on each call makes each test a new voter, so its first vote is recorded
        // and not updated.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        return sServer;
    }

    /**
     * Runs the main looper, with its clock moving, until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because idleFor moves the looper's own clock forward.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            // Each turn moves the looper 50 ms ahead, which runs due messages and delayed posts,
            // and then sleeps so network threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Lets replies that are still on their way arrive.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        // For cases with no condition to wait on: it keeps the looper running for 300 ms of wall
        // time.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static GalleryActivity launchGallery() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Ready once the first page of 20 items is in the adapter.
        waitFor(() -> grid(gallery).getAdapter().getItemCount() == 20);
        return gallery;
    }

    public static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    public static Fragment fragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static boolean loading(Activity gallery) {
        // The cast fails for an activity that is not an AppCompatActivity.
        return ReflectionHelpers.getField(fragment((AppCompatActivity) gallery), "mLoading");
    }

    public static Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    /**
     * Taps the photo at the position in the gallery and starts the screen that the tap asks for.
     */
    public static PhotoActivity openPhoto(int position) throws InterruptedException {
        GalleryActivity gallery = launchGallery();
        // getChildAt counts laid-out children, which match adapter positions only while the grid
        // is at its top, as it is right after loading.
        grid(gallery).getChildAt(position).performClick();
        // Robolectric records the intent without starting anything, so the photo screen is built
        // from it here.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }
}
