/*
 * Starts the wallpaper once through WallpaperHost, steps a frame each second for three seconds and
 * prints what the clock face shows after each, read back from the map of shown scene objects. The
 * closing lines print the static state that start left in ClockSettings, BackgroundSettings,
 * ClockController and WallpaperRenderer.
 */
package unnamed;

import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService.OpenGLES2WallpaperEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The wallpaper's start on the Robolectric host (README): the service, its engine shown on a
 * 1080x1920 surface, three seconds of frames, and what the clock face then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart
{
    @Test
    public void run() throws InterruptedException
    {
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        for (int i = 0; i < 3; i++)
        {
            // The one-second wait lets the wall clock move on between frames, so the seconds
            // digits, when shown, differ from print to print.
            Thread.sleep(1000);
            WallpaperHost.frame(engine);
            System.out.println(describe(WallpaperHost.shown()));
        }
        System.out.println("pack: " + ClockSettings.getSelectedPack().packName);
        // getTextureIndex() counts from zero, so index 0 prints background1.jpg.
        System.out.println("background: type " + BackgroundSettings.getBackgroundType() + ", image "
                + "textures/background/background" + (BackgroundSettings.getTextureIndex() + 1) + ".jpg, colour "
                + Integer.toHexString(BackgroundSettings.getBackgroundColor()));
        System.out.println("time zone: " + ClockController.clock.getTimeZoneId()
                + ", frame interval " + WallpaperRenderer.frameIntervalMs + " ms");
    }

    /**
     * Builds the line only from keys present in the map: hours and minutes always, seconds only
     * with s1, AM when am is present and PM when only pm is, and the date, weekday and third value
     * of bat_lvl only when their keys are there.
     */
    static String describe(Map<String, float[]> shown)
    {
        StringBuilder text = new StringBuilder("clock face shows ");
        text.append(digits(shown, "h1", "h2")).append(':').append(digits(shown, "m1", "m2"));
        if (shown.containsKey("s1"))
            text.append(':').append(digits(shown, "s1", "s2"));
        if (shown.containsKey("am") || shown.containsKey("pm"))
            text.append(shown.containsKey("am") ? " AM" : " PM");
        if (shown.containsKey("mon1"))
            text.append(", date ").append(digits(shown, "mon1", "mon2")).append('-').append(digits(shown, "day1", "day2"));
        if (shown.containsKey("week"))
            text.append(", weekday ").append(WallpaperHost.glyph(shown, "week", "week")).append(" (0 is Monday)");
        if (shown.containsKey("bat_lvl"))
            text.append(", battery bar ").append(shown.get("bat_lvl")[2]);
        return text.toString();
    }

    private static String digits(Map<String, float[]> shown, String tens, String ones)
    {
        // A missing tens key gives a space, so an hour drawn without h1, such as 9, reads " 9".
        return (shown.containsKey(tens) ? String.valueOf(WallpaperHost.glyph(shown, tens, "h1")) : " ")
                + WallpaperHost.glyph(shown, ones, "h1");
    }
}
