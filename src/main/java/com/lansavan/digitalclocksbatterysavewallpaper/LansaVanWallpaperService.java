/*
 * Exposes the GL wallpaper service under this package's own class name.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

public class LansaVanWallpaperService extends OpenGLES2WallpaperService
{
}
