package android.app.wallpaper;

/**
 * Stand-in (host, tests only): Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class
 * in its methods, and SDK 35's android-all lacks it, so WallpaperManager could not load at all.
 * Nothing on SDK 35 uses it; it only has to exist.
 */
public final class WallpaperDescription {
}
