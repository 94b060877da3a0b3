/*
 * Robolectric tests that store preferences with WallpaperHost.store, start an engine, step frames
 * with WallpaperHost.frame and then check the map from WallpaperHost.shown() against static state
 * in ClockSettings, ClockController and WallpaperRenderer. Preferences are always stored before
 * start(). The tests cover the time in a chosen zone for each seconds mode, the 12-hour format,
 * rebuilding after a lost GL context, the battery bar, double taps, the camera matrices, a view
 * with no renderer, a shader load failure and launcher scrolling.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.MotionEvent;
import android.view.View;

import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanGLSurfaceView;
import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanWallpaperService;
import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService;
import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService.OpenGLES2WallpaperEngine;
import com.lansavan.digitalclocksbatterysavewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
    private static int number(Map<String, float[]> shown, String tens, String ones)
    {
        // Two digit glyphs read as one number, with a missing tens glyph counted as 0: h1 of 1 and
        // h2 of 2 give 12, a lone h2 of 7 gives 7.
        return (shown.containsKey(tens) ? 10 * WallpaperHost.glyph(shown, tens, "h1") : 0)
                + WallpaperHost.glyph(shown, ones, "h1");
    }

    /** Minutes of the day in zone now, daylight saving counted when enabled */
    private static int minutesNow(TimeZone zone, boolean daylightSaving)
    {
        long now = System.currentTimeMillis();
        // The zone's raw offset, plus its DST savings only when the preference is on and the zone
        // is in daylight time at now.
        int offset = zone.getRawOffset()
                + (daylightSaving && zone.inDaylightTime(new Date(now)) ? zone.getDSTSavings() : 0);
        // Milliseconds become whole minutes wrapped to one day: 90,060,000 ms of local time gives
        // 1501 minutes, and 1501 % 1440 = 61, that is 01:01.
        return (int) ((now + offset) / 60000 % (24 * 60));
    }

    @Test
    public void drawsTheTimeOfTheChosenZoneInEachSecondsMode()
    {
        // One of the two keeps daylight saving time on any date.
        TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
        TimeZone zone = sydney.inDaylightTime(new Date()) ? sydney : TimeZone.getTimeZone("America/New_York");
        // The zone is in daylight time, so the pass with the preference off expects a time one
        // hour earlier than the pass with it on.
        for (boolean daylightSaving : new boolean[] { true, false })
        {
            WallpaperHost.store(R.string.prefTimeZone, zone.getID());
            WallpaperHost.store(R.string.prefDaylightSavingTime, daylightSaving);
            WallpaperHost.store(R.string.prefTimeFormat12HoursEnabled, false);
            OpenGLES2WallpaperEngine engine = WallpaperHost.start();
            // The loop leaves mode 2 set, the mode in which the updateTime check after it runs.
            for (byte mode = 0; mode < 3; mode++)
            {
                ClockSettings.setSecondsMode(mode);
                // Reading the minute before and after the frame lets the test pass when a minute
                // turns during the frame.
                int before = minutesNow(zone, daylightSaving);
                WallpaperHost.frame(engine);
                int after = minutesNow(zone, daylightSaving);
                Map<String, float[]> shown = WallpaperHost.shown();
                // Drawn time in minutes of the day: 14:05 gives 14 * 60 + 5 = 845.
                int drawn = number(shown, "h1", "h2") * 60 + number(shown, "m1", "m2");
                assertTrue(drawn + " drawn at " + before, drawn == before || drawn == after);
                assertEquals(mode != 0, shown.containsKey("s1") && shown.containsKey("s2") && shown.containsKey("dt2"));
                if (mode != 0)
                    assertEquals(ClockController.settings.second, number(shown, "s1", "s2"));
            }
            // Smooth seconds report a change on every poll.
            assertTrue(WallpaperRenderer.sceneRenderer.updateTime() && WallpaperRenderer.sceneRenderer.updateTime());
        }
    }

    @Test
    public void twelveHourModeShowsAmAndPm()
    {
        WallpaperHost.store(R.string.prefTimeFormat12HoursEnabled, true);
        // Twelve hours apart, so one shows AM and the other PM.
        for (String id : new String[] { "Etc/GMT-3", "Etc/GMT+9" })
        {
            // In the tz database the Etc sign is inverted: Etc/GMT-3 is UTC+3 and Etc/GMT+9 is
            // UTC-9.
            WallpaperHost.store(R.string.prefTimeZone, id);
            OpenGLES2WallpaperEngine engine = WallpaperHost.start();
            WallpaperHost.frame(engine);
            Map<String, float[]> shown = WallpaperHost.shown();
            int hour = ClockController.settings.hour;
            assertEquals(hour < 12, shown.containsKey("am"));
            assertEquals(hour >= 12, shown.containsKey("pm"));
            // Hour 0 shows 12, hour 13 shows 1 and hour 12 shows 12.
            assertEquals(hour % 12 == 0 ? 12 : hour % 12, number(shown, "h1", "h2"));
            // Only hours 1 to 9 drop the tens glyph: hour 21 shows a lone 9, while hour 0 shows 12
            // with h1.
            assertEquals(hour % 12 != 0 && hour % 12 < 10, !shown.containsKey("h1"));
        }
    }

    @Test
    public void lostContextIsRebuiltOnTheNextFrame()
    {
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        // Emptying the scene and setting destroyed gives the engine the state of a lost GL
        // context; the next frame must clear the flag and rebuild all groups.
        ClockSettings.scene.clear();
        OpenGLES2WallpaperService.destroyed = true;
        WallpaperHost.frame(engine);
        assertFalse(OpenGLES2WallpaperService.destroyed);
        assertEquals(22, ClockSettings.scene.groups.size());
        assertTrue(WallpaperHost.shown().containsKey("clockface"));
    }

    @Test
    public void batteryBarMovesInTenthsWhileShown()
    {
        WallpaperHost.store(R.string.prefBatteryLevelEnabled, true);
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        assertEquals(0.6f, WallpaperHost.shown().get("bat_lvl")[2], 0);
        WallpaperHost.battery(17, 50);
        // 17 of 50 is 34 percent, drawn in tenths as 0.3.
        WallpaperHost.frame(engine);
        assertEquals(0.3f, WallpaperHost.shown().get("bat_lvl")[2], 0);
        // While hidden the bar must not follow the battery: 95 of 100 would give a value other
        // than 0.3.
        engine.onVisibilityChanged(false);
        WallpaperHost.battery(95, 100);
        WallpaperHost.frame(engine);
        assertEquals(0.3f, WallpaperHost.shown().get("bat_lvl")[2], 0);
        engine.onVisibilityChanged(true);
        WallpaperHost.battery(80, 100);
        WallpaperHost.frame(engine);
        assertEquals(0.8f, WallpaperHost.shown().get("bat_lvl")[2], 0);
    }

    private static void tap(OpenGLES2WallpaperEngine engine, float x, float y)
    {
        // A down and an up at one point, both with event time 0; two calls make a double tap.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void doubleTapOpensSettingsAndOnTheAlarmIconTheAlarms()
    {
        WallpaperHost.store(R.string.prefQuickSettings, true);
        WallpaperHost.store(R.string.prefAlarmEnabled, true);
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        tap(engine, 540, 300);
        tap(engine, 540, 300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveWallpaperSettings.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The alarm icon's centre (-0.9, -0.4) in clock units, as a pixel of the 1080x1920 surface
        float scale = ClockSettings.effectiveScale;
        // Clock x is scaled and offset, divided by scaleX into normalised device coordinates, then
        // mapped from -1..1 onto 0..1080: an NDC x of -0.5 gives 270 px.
        float x = ((-0.9f * scale + ClockSettings.pixelOffsetX) / WallpaperRenderer.scaleX + 1) * 540;
        // Y is flipped, as NDC grows upward and pixels downward: an NDC y of 0.25 gives (1 - 0.25)
        // * 960 = 720 px.
        float y = (1 - (-0.4f * scale + ClockSettings.pixelOffsetY) / WallpaperRenderer.scaleY) * 960;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(engine, x, y);
        tap(engine, x, y);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With quick settings turned off, the same double tap must start nothing.
        WallpaperRenderer.quickSettingsEnabled = false;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(engine, 540, 300);
        tap(engine, 540, 300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Clip coordinates of the point (x, y, z, 1) through a column-major matrix, checked to be inside the clip volume */
    private static float[] clip(Matrix4 matrix, float x, float y, float z)
    {
        float[] m = matrix.getValues(), result = new float[4];
        for (int row = 0; row < 4; row++)
            result[row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row];
        for (int i = 0; i < 3; i++)
            assertTrue(result[3] > 0 && Math.abs(result[i]) <= result[3] + 1e-5f);
        return result;
    }

    @Test
    public void clockFaceAndBackgroundLandInsideTheClipVolume()
    {
        WallpaperHost.start();
        // the clock face's corners in default_pack.obj
        for (float[] corner : new float[][] { { -1, -0.5f, 1.01f }, { 1, 0.5f, 1.01f } }) {
            float[] c = clip(ClockController.sceneCamera.viewProjectionMatrix, corner[0], corner[1], corner[2]);
            // After the divide by w, clock x of ±1 lands at ±1 / scaleX.
            assertEquals(corner[0] / WallpaperRenderer.scaleX, c[0] / c[3], 1e-5f);
        }
        // The first four vertices of the background quad, three floats each, must each land on a
        // screen corner, |x| = |y| = 1 after the divide.
        java.nio.FloatBuffer quad = ClockController.background.vertexBuffer;
        for (int i = 0; i < 12; i += 3) {
            float[] c = clip(ClockController.overlayCamera.viewProjectionMatrix, quad.get(i), quad.get(i + 1), quad.get(i + 2));
            assertEquals(1, Math.abs(c[0] / c[3]), 1e-5f);
            assertEquals(1, Math.abs(c[1] / c[3]), 1e-5f);
        }
    }

    @Test
    public void glViewWithoutARendererOrOpenGlEs2NeitherCrashesNorPolls()
    {
        WallpaperHost.start();
        // The flag set here must still be true at the end, which the test takes as no poll having
        // run.
        WallpaperRenderer.backgroundReloaded = true;
        // The service made again: it has no engine yet, so the view gets no renderer.
        LansaVanWallpaperService service = Robolectric.setupService(LansaVanWallpaperService.class);
        new LansaVanGLSurfaceView(service).dispatchWindowVisibilityChanged(View.VISIBLE);
        // An empty ConfigurationInfo has reqGlEsVersion 0, so the second view sees no OpenGL ES 2
        // support.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        new LansaVanGLSurfaceView(service).dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(WallpaperRenderer.backgroundReloaded);
    }

    @Test
    public void missingShaderFileIsToldOnTheMainThread() throws Exception
    {
        WallpaperHost.start();
        Throwable[] failure = new Throwable[1];
        // The GL thread has no Looper.
        Thread gl = new Thread(() -> new ShaderProgram(-1).setSources("shaders/none/vertex_shader.txt", "shaders/none/fragment_shader.txt"));
        // The handler is set before start so any uncaught exception is recorded, and join() makes
        // that write visible here before failure is read.
        gl.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        gl.start();
        gl.join();
        assertNull(failure[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast must name the fragment shader file, not the vertex shader file that setSources
        // takes first.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading file shaders/none/fragment_shader.txt"));
    }

    @Test
    public void launcherScrollingFollowsTheOffsets()
    {
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        // Arguments are x offset, y offset, x step, y step, x pixels, y pixels: with a 0 pixel
        // offset scrollX stays 0 though the x offset is 0.5.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        assertEquals(0, engine.renderer.scrollX, 0);
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 810, 0);
        assertEquals(0.75f, engine.renderer.scrollX, 0);
    }
}
