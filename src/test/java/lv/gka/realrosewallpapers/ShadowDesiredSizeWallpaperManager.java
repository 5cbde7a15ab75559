/*
 * WallpaperManager gets this shadow, which keeps the last size suggested to it in its own fields.
 * Until suggestDesiredDimensions is called, both dimensions read 0.
 */
package lv.gka.realrosewallpapers;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Robolectric's WallpaperManager always wants 0x0, which ChangeWallpaper can't scale to; this one
 * keeps the size that suggestDesiredDimensions gives it (robolectric.properties names it).
 */
@Implements(WallpaperManager.class)
public class ShadowDesiredSizeWallpaperManager extends ShadowWallpaperManager {

    /**
     * Stays 0 in the crop tests, which never suggest a size.
     */
    private int mWidth;
    private int mHeight;

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return mWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return mHeight;
    }
}
