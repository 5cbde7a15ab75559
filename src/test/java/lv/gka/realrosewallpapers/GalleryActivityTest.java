/*
 * Drives the gallery against the server through the launcher activity: the first page, two-column
 * thumbnails with a placeholder for a failed load, paging on scroll, pull-to-refresh, reload and
 * search. It also covers the panels shown with no network or with no reachable server. The tests
 * read the grid's adapter and the shared UrlManager statics, which the gallery updates as pages
 * arrive. Waits therefore key on GALLERY_DATA_OFFSET, the item count and the loading state. Pages
 * hold 20 photos and the server returns 45 in id order, so paging ends on a short page of 5 and
 * then an empty page.
 */
package lv.gka.realrosewallpapers;

import static lv.gka.realrosewallpapers.TestSupport.grid;
import static lv.gka.realrosewallpapers.TestSupport.launchGallery;
import static lv.gka.realrosewallpapers.TestSupport.loading;
import static lv.gka.realrosewallpapers.TestSupport.menu;
import static lv.gka.realrosewallpapers.TestSupport.settle;
import static lv.gka.realrosewallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import lv.gka.realrosewallpapers.activity.GalleryActivity;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;
import lv.gka.realrosewallpapers.util.UrlManager;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Runs before any activity is built. A test that changes BASE_URL does so after this call and
     * still before its activity, because App reads the address only when it builds its component.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
    }

    /**
     * Also the README's start command: launches the manifest's launcher and prints the grid.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void launcherStartsAndFillsTheGridFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest instead of naming GalleryActivity, so the
        // test follows whatever the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = grid(activity);

        // 20 is one full page.
        waitFor(() -> grid.getAdapter().getItemCount() == 20);

        StringBuilder names = new StringBuilder();
        for (GalleryPictureJSON photo : UrlManager.mGalleryItemsGlobalData) {
            names.append("\n  ").append(photo.getName());
        }
        System.out.println(activity.getTitle() + ": the grid holds " + grid.getAdapter().getItemCount()
                + " photos, " + grid.getChildCount() + " on screen:" + names);
        // The first photo of page one must be "Red Rose".
        assertEquals("Red Rose", UrlManager.mGalleryItemsGlobalData.get(0).getName());
    }

    @Test
    public void thumbnailsLoadInTwoColumnsAndAFailedOneShowsThePlaceholder() throws Exception {
        GalleryActivity gallery = launchGallery();
        RecyclerView grid = grid(gallery);
        // Two spans, and the first two children share a top edge, so items 0 and 1 sit side by
        // side in one row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView first = (ImageView) grid.getChildAt(0);
        ImageView second = (ImageView) grid.getChildAt(1);
        assertEquals(first.getTop(), second.getTop());
        waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);

        // Item 0 is pointed at an image URL whose load fails and then rebound; the result must be
        // the placeholder drawable.
        UrlManager.mGalleryItemsGlobalData.get(0).setPhoto_src(UrlManager.BASE_URL + "images/none.png");
        grid.getAdapter().notifyItemChanged(0);
        waitFor(() -> {
            // The view is looked up again by position, because rebinding may give item 0 a
            // different view.
            ImageView item = (ImageView) grid.getLayoutManager().findViewByPosition(0);
            return item.getDrawable() != null
                    && shadowOf(item.getDrawable()).getCreatedFromResId() == R.drawable.placeholder;
        });
    }

    @Test
    public void scrollingToTheBottomShowsEveryPhotoOnceInOrderUntilAnEmptyPage() throws Exception {
        GalleryActivity gallery = launchGallery();
        RecyclerView grid = grid(gallery);
        // Each scroll to the last item requests the next page. Offset 20 gives 40 items, offset 40
        // gives 45 (a page of 5), and offset 60 brings back an empty page.
        for (int offset = 20; offset <= 60; offset += 20) {
            scrollToEndAndWait(gallery, offset);
        }
        List<String> ids = new ArrayList<>();
        for (GalleryPictureJSON photo : UrlManager.mGalleryItemsGlobalData) {
            ids.add(photo.getId());
        }
        // 45 photos with ids "1" to "45" in order, so no page was skipped or loaded twice.
        assertEquals(45, grid.getAdapter().getItemCount());
        assertEquals(45, ids.size());
        for (int i = 0; i < 45; i++) {
            assertEquals(String.valueOf(i + 1), ids.get(i));
        }

        // The empty page at offset 60 stopped paging.
        grid.scrollToPosition(0);
        settle();
        // Reaching the bottom again must neither move the offset past 60 nor add items.
        grid.scrollToPosition(44);
        settle();
        assertEquals(60, UrlManager.GALLERY_DATA_OFFSET);
        assertEquals(45, grid.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshAndReloadStartAgainAtPageOne() throws Exception {
        GalleryActivity gallery = launchGallery();
        RecyclerView grid = grid(gallery);
        // Two pages are loaded first, so a refresh that kept the old items would show more than
        // 20.
        scrollToEndAndWait(gallery, 20);
        assertEquals(40, grid.getAdapter().getItemCount());

        grid.scrollToPosition(0);
        settle();
        SwipeRefreshLayout swipe = gallery.findViewById(R.id.swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // A drag from y=10 down to y=800 in steps of 20, then a release, pulls far enough for the
        // swipe layout to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner's animation, which Robolectric doesn't run, ends by calling the listener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // A refresh resets the offset to 0 and replaces the list with one fresh page of 20.
        waitFor(() -> UrlManager.GALLERY_DATA_OFFSET == 0 && !loading(gallery)
                && grid.getAdapter().getItemCount() == 20);
        // The spinner stops once the fresh page is in.
        assertFalse(swipe.isRefreshing());

        scrollToEndAndWait(gallery, 20);
        // The reload menu item must do the same from two pages deep.
        shadowOf(gallery).clickMenuItem(R.id.reload);
        waitFor(() -> UrlManager.GALLERY_DATA_OFFSET == 0 && !loading(gallery)
                && grid.getAdapter().getItemCount() == 20);
        assertEquals("Red Rose", UrlManager.mGalleryItemsGlobalData.get(0).getName());
    }

    @Test
    public void searchShowsTheKeywordsPhotosAndClearingItShowsEachPhotoOnce() throws Exception {
        GalleryActivity gallery = launchGallery();
        RecyclerView grid = grid(gallery);
        // The search box is the action view of the menu's search item.
        SearchView search = (SearchView) menu(gallery).findItem(R.id.menu_item_search).getActionView();

        // setQuery with submit false still fires the query-text listener, which starts the search.
        search.setQuery("white", false);
        // Five photos match "white", and every name must begin with "White ".
        waitFor(() -> grid.getAdapter().getItemCount() == 5 && !loading(gallery));
        for (GalleryPictureJSON photo : UrlManager.mGalleryItemsGlobalData) {
            assertTrue(photo.getName(), photo.getName().startsWith("White "));
        }

        search.setQuery("", false);
        // Waiting for at least 20 and then settling gives any second load time to append. Exactly
        // 20 proves the list was replaced only once.
        waitFor(() -> grid.getAdapter().getItemCount() >= 20 && !loading(gallery));
        settle();
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(20, UrlManager.mGalleryItemsGlobalData.size());
        assertEquals("", UrlManager.SEARCH_KEYWORD);
    }

    @Test
    public void withoutNetworkTheNetworkPanelAndDialogShow() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.isNetworkAvailable reports offline before the activity
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        // The network panel takes the place of the grid's swipe layout, and a dialog is shown as
        // well.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.networkAlert).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.swipe_refresh).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anUnreachableServerShowsTheConnectionPanel() throws Exception {
        // An unreachable address, set before the activity is built so that App builds its
        // component with it.
        UrlManager.BASE_URL = "http://localhost:1/";
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        // The connection panel shows, not the network panel, because the device is online and only
        // the server cannot be reached.
        waitFor(() -> gallery.findViewById(R.id.connectionAlert).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gallery.findViewById(R.id.swipe_refresh).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.networkAlert).getVisibility());
    }

    /**
     * Scrolls to the last loaded item, which requests the next page, then waits until
     * GALLERY_DATA_OFFSET equals offset and loading has stopped.
     */
    private static void scrollToEndAndWait(GalleryActivity gallery, int offset) throws Exception {
        RecyclerView grid = grid(gallery);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> UrlManager.GALLERY_DATA_OFFSET == offset && !loading(gallery));
    }
}
