package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the SDK 35
 * android-all jar lacks, so WallpaperManager could not load under the host without it.
 */
public final class WallpaperDescription {
}
