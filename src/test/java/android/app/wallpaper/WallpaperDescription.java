package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this class of SDK 36 even on SDK 35, where it
 * is missing, so WallpaperManager fails to load. This empty class, on the test class path only,
 * lets that shadow load.
 */
public final class WallpaperDescription {
}
