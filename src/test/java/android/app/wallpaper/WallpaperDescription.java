package android.app.wallpaper;

/**
 * Stand-in for the SDK 36 class of this name, for tests only: Robolectric 4.18.1's ShadowWallpaperManager names it
 * in a method, and the SDK 35 android-all lacks it, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}
