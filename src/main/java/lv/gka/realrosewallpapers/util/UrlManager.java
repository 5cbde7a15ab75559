/*
 * Holds process-wide static fields rather than per-instance state. Every screen and the tests
 * therefore see the same paging offset, keyword and photo list. A test can also point BASE_URL
 * elsewhere before App reads it.
 */
package lv.gka.realrosewallpapers.util;

import java.util.List;

import lv.gka.realrosewallpapers.model.GalleryPictureJSON;

/**
 * Shared paging state of the gallery and the server address.
 */
public class UrlManager {

    /**
     * The server that RetrofitClient calls: by default the stand-in server on this machine. App
     * reads it once, when it builds its NetComponent.
     */
    public static String BASE_URL = "http://localhost:8089/";

    public static final String APPLOGTAG = "RoseWallpapers";

    /**
     * The tests read this as the page start of the latest request: 20 once the second page is in,
     * back to 0 after a refresh.
     */
    public static int GALLERY_DATA_OFFSET = 0;

    public static String SEARCH_KEYWORD = "";

    /**
     * Every photo the gallery has loaded, in grid order; null until the first page arrives.
     */
    public static List<GalleryPictureJSON> mGalleryItemsGlobalData = null;
}
