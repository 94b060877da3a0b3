/*
 * Static helpers the tests share. start brings up a whole wallpaper and draws one frame, settings
 * opens the settings screen on top, and store, battery and assets prepare the environment before
 * those run. shown and glyph read the last frame back from GpuRecorder's draws, matched against
 * the groups of ClockSettings.scene.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.Preference;

import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanWallpaperService;
import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService.OpenGLES2WallpaperEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the wallpaper on the Robolectric host as the system runs it on a device: with the device's
 * sticky battery state and OpenGL ES 2, the service made and its engine created and shown. The
 * host has no EGL, so the GL thread's part is played here: the renderer gets a 1080x1920 surface
 * and draws its frames through GpuRecorder.
 */
public class WallpaperHost
{
    public static OpenGLES2WallpaperEngine start()
    {
        Context app = RuntimeEnvironment.getApplication();
        // A new process: no settings screen is open yet.
        WallpaperRenderer.settingsScreen = null;
        WallpaperRenderer.activity = null;
        // Sent sticky at 57 of 100, so a receiver the wallpaper registers later still gets it.
        battery(57, 100);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion 0x20000 reports OpenGL ES 2.0 through the ActivityManager.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        LansaVanWallpaperService service = Robolectric.setupService(LansaVanWallpaperService.class);
        OpenGLES2WallpaperEngine engine = (OpenGLES2WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // The GL thread's callbacks are called directly with null GL objects, in a device's order:
        // surface created, changed to 1080x1920, then one frame.
        engine.renderer.onSurfaceCreated(null, null);
        engine.renderer.onSurfaceChanged(null, 1080, 1920);
        frame(engine);
        return engine;
    }

    /**
     * The view polls once its frame interval has passed, then the GL thread draws the frame.
     */
    public static void frame(OpenGLES2WallpaperEngine engine)
    {
        // Advances the main looper by the frame interval, but at least 60 ms, so the view's
        // scheduled poll runs. draws is cleared so that afterwards it holds only this frame's
        // draws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(WallpaperRenderer.frameIntervalMs, 60)));
        GpuRecorder.draws.clear();
        engine.renderer.onDrawFrame(null);
    }

    /**
     * Stores a setting as the settings screen does, under the key of the string resource key.
     * The app's statics outlive a test, so a test stores each setting that it relies on.
     */
    public static void store(int key, Object value)
    {
        Context app = RuntimeEnvironment.getApplication();
        // Writes to the "Settings" file in private mode. Booleans stay booleans, and everything
        // else, numbers included, is stored as its String.valueOf text, so -1 becomes "-1".
        SharedPreferences.Editor editor = app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean)
            editor.putBoolean(app.getString(key), (Boolean) value);
        else
            editor.putString(app.getString(key), String.valueOf(value));
        // commit writes at once, so a start that follows reads the value.
        editor.commit();
    }

    /**
     * The assets of a package file holding entries, each "assets/" and its path.
     */
    public static AssetManager assets(File file, Map<String, byte[]> entries) throws IOException
    {
        // The try block closes the zip before the AssetManager opens it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
        {
            for (Map.Entry<String, byte[]> entry : entries.entrySet())
            {
                zip.putNextEntry(new ZipEntry("assets/" + entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(file.getPath());
        return assets;
    }

    public static void battery(int level, int scale)
    {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each group drawn in the last frame, with the texture offset x and scale x it was drawn with.
     */
    public static Map<String, float[]> shown()
    {
        Map<String, float[]> shown = new HashMap<String, float[]>();
        // Each draw is matched to the group whose first vertex it started from. A group drawn more
        // than once keeps its last draw, and a group not drawn is absent.
        for (float[] draw : GpuRecorder.draws)
            for (RenderGroup group : ClockSettings.scene.groups)
                if (group.first == (int) draw[0])
                    shown.put(group.name, draw);
        return shown;
    }

    /**
     * The glyph a group shows: glyph n of a strip is drawn n glyph widths along it.
     */
    public static int glyph(Map<String, float[]> shown, String group, String strip)
    {
        GroupBounds bounds = new GroupBounds(ClockSettings.scene);
        bounds.selectGroup(ClockSettings.scene.findGroup(strip, true));
        // Divides the offset by the uv width of the strip group, then negates and rounds. With a
        // width of 48/512 = 0.09375, an offset of -0.28125 gives 3, and rounding absorbs float
        // error.
        return Math.round(-shown.get(group)[1] / bounds.uvBounds().getWidth());
    }

    /**
     * A preference changed on the settings screen: its listener is asked, and must accept.
     */
    public static void change(LiveWallpaperSettings screen, String key, Object value)
    {
        Preference preference = screen.findPreference(key);
        // Calls the listener directly, and the key becomes the assertion message when it refuses.
        assertTrue(key, preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    /**
     * The settings screen opened over the running wallpaper, its load task run as on a device.
     */
    public static ActivityController<LiveWallpaperSettings> settings()
    {
        // AsyncTasks run inline on the calling thread, so the screen's load task finishes during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<LiveWallpaperSettings> controller =
                Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        // The main looper is then idled so anything posted during setup runs before the controller
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
