/*
 * Runs the settings flows end to end under Robolectric through WallpaperHost: choosing a built-in
 * background, picking a gallery image, solid colours, selecting and buying packs, and a plugin
 * package's pack. Each test starts a wallpaper engine, drives the settings screen or the
 * activities it launches, draws a frame where loading matters, and starts the wallpaper again to
 * check that the choice was persisted.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lansavan.digitalclocksbatterysavewallpaper.ChooseBackgroundActivity;
import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.digitalclocksbatterysavewallpaper.PacksSelectionActivity;
import com.lansavan.digitalclocksbatterysavewallpaper.R;
import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService.OpenGLES2WallpaperEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAndPacksTest
{
    /** The device's media store: a picked or looked-up image and its file path, null for none */
    public static class Media extends ContentProvider
    {
        /**
         * Keys are a picked uri or a media id; a key stored with a null value still yields one
         * row, whose path is null.
         */
        static final Map<String, String> paths = new HashMap<String, String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // With selection arguments the first one is the key, as in a lookup by media id;
            // without them the uri itself is.
            String key = args == null ? uri.toString() : args[0];
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            // An unknown key gives an empty cursor, which is how a pick with no image is produced.
            if (paths.containsKey(key))
                cursor.addRow(new Object[] { paths.get(key) });
            return cursor;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    /** Sets the colour picker's bars and picks */
    private static void pick(int red, int green, int blue)
    {
        // Uses the dialog shown last, so a call must follow the change that opened the picker.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Child 0 is the swatch and children 1 to 3 are the red, green and blue bars, in the order
        // ColorPickerDialog adds them.
        ViewGroup bars = (ViewGroup) shadowOf(dialog).getView();
        ((SeekBar) bars.getChildAt(1)).setProgress(red);
        ((SeekBar) bars.getChildAt(2)).setProgress(green);
        ((SeekBar) bars.getChildAt(3)).setProgress(blue);
        // Setting progress in code still runs the dialog's bar listeners, so the colour is
        // complete before OK sends it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void builtInBackgroundIsChosenStoredAndLoaded()
    {
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        // Value "0" of the background setting opens ChooseBackgroundActivity rather than a picker.
        WallpaperHost.change(screen, WallpaperRenderer.backgroundKey, "0");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseBackgroundActivity.class.getName(), chooser.getComponent().getClassName());
        ChooseBackgroundActivity list = Robolectric.buildActivity(ChooseBackgroundActivity.class, chooser).setup().get();
        // Three items, one per file under textures/background.
        assertEquals(3, list.getListAdapter().getCount());
        // Position 2 is the third background.
        list.getListView().performItemClick(null, 2, 2);
        assertTrue(list.isFinishing());
        // The stored choice is only loaded in a drawn frame, which sets type 1 and clears the
        // reload flag.
        WallpaperHost.frame(engine);
        assertEquals(1, BackgroundSettings.getBackgroundType());
        assertFalse(BackgroundSettings.needsReload);
        // A fresh start must read index 2 back from the stored preferences.
        WallpaperHost.start();
        assertEquals(2, BackgroundSettings.getTextureIndex());
    }

    @Test
    public void galleryImageByPathOrMediaIdAndAnEmptyPick() throws Exception
    {
        // Serves the Media provider under the authority "media", the one the picked uris name.
        Robolectric.setupContentProvider(Media.class, "media");
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        // A photo whose sides are not powers of two
        File photo = folder.newFile("b.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        String[][] picks = {
                // picked uri, its path, the path found by its media id
                { "content://media/picked/image%3A41", "/sdcard/DCIM/a.jpg", null },
                { "content://media/picked/image%3A42", null, photo.getPath() },
                { "content://media/picked/image%3A43", null, null },
        };
        for (String[] pick : picks)
        {
            // The picked uri maps to its own path, which is null for the second and third picks.
            Media.paths.put(pick[0], pick[1]);
            // The media id is the last two characters of the uri, "41" to "43".
            if (pick[2] != null)
                Media.paths.put(pick[0].substring(pick[0].length() - 2), pick[2]);
            // Value "1" asks for an image through a chooser, answered here with the picked uri.
            WallpaperHost.change(screen, WallpaperRenderer.backgroundKey, "1");
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(pick[0])));
        }
        // The empty pick left the image found by media id.
        assertEquals(2, BackgroundSettings.getBackgroundType());
        // The first pick stored its own path, the second replaced it with the path found under
        // media id 42, and the third found none and changed nothing.
        assertEquals(photo.getPath(), BackgroundSettings.getBackgroundPath());
        assertEquals(photo.getPath(), WallpaperRenderer.prefs.getString(WallpaperRenderer.backgroundPathKey, ""));
        // Loading waits for the next frame, so the reload flag is still raised.
        assertTrue(BackgroundSettings.needsReload);

        WallpaperHost.frame(engine);
        // The 300 by 200 photo gives an aspect scale of 300 / 200 = 1.5.
        assertEquals(1.5f, BackgroundSettings.aspectScale, 1e-6);
        // OpenGL ES 2 allows only clamp-to-edge wrapping for textures whose sides are not powers
        // of two.
        assertEquals(GLES20.GL_CLAMP_TO_EDGE, (int) GpuRecorder.textureParameters.get(GLES20.GL_TEXTURE_WRAP_S));
        // An update refills the loaded texture under its name.
        int name = BackgroundSettings.texture.getTextureId();
        BackgroundSettings.texture.uploadBitmap(true, false, Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565));
        assertEquals(name, BackgroundSettings.texture.getTextureId());
    }

    @Test
    public void solidBackgroundAndDigitColours()
    {
        WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        // Value "2" opens the colour picker for a solid background.
        WallpaperHost.change(screen, WallpaperRenderer.backgroundKey, "2");
        pick(255, 128, 0);
        assertEquals(3, BackgroundSettings.getBackgroundType());
        // Red 255, green 128 and blue 0 pack to 0xFFFF8000, with the alpha byte set by the picker.
        assertEquals(0xFFFF8000, BackgroundSettings.getBackgroundColor());
        // The clear colour is the same colour scaled to 0..1: 255 gives 1 and 128 gives 128 / 255.
        assertEquals(1, BaseRenderer.clearColor[0], 0);
        assertEquals(128 / 255f, BaseRenderer.clearColor[1], 1e-6);

        // Digits colour source 1 opens the picker; blue 255 shows in the z component as 1 and red
        // 0 in x as 0.
        WallpaperHost.change(screen, WallpaperRenderer.digitsColorKey, "1");
        pick(0, 0, 255);
        assertEquals(1, ClockSettings.getColorSource(1));
        assertEquals(1, ClockSettings.digitsColor.getZ(), 0);
        assertEquals(0, ClockSettings.digitsColor.getX(), 0);

        // A restart must restore both picked colours.
        WallpaperHost.start();
        assertEquals(0xFFFF8000, BackgroundSettings.getBackgroundColor());
        assertEquals(1, ClockSettings.digitsColor.getZ(), 0);

        WallpaperHost.change(screen, WallpaperRenderer.digitsColorKey, "0");
        // Switching back to source 0 replaces the picked digits colour.
        assertEquals(-0.5f, ClockSettings.digitsColor.getZ(), 0);
    }

    private static PacksSelectionActivity packs(LiveWallpaperSettings screen)
    {
        // Clicking the clock type preference starts PacksSelectionActivity; the intent is taken
        // from the application's shadow, not the screen's.
        screen.findPreference(WallpaperRenderer.clockTypeKey).performClick(screen.getPreferenceScreen());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PacksSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void packIsSelectedPersistedAndDrawnAndALockedPackOffersItsPurchase()
    {
        OpenGLES2WallpaperEngine engine = WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        PacksSelectionActivity list = packs(screen);
        // Three built-in packs, listed with bare names since they are unlocked.
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("black", list.getListAdapter().getItem(0));
        list.getListView().performItemClick(null, 0, 0);
        WallpaperHost.frame(engine);
        // After the frame the scene is built from the black pack's model, whose first material
        // uses black.jpg.
        assertEquals("textures/packs/black/black.jpg", ClockSettings.scene.materials.get(0).diffusePath);
        WallpaperHost.start();
        assertEquals("black", ClockSettings.getSelectedPack().packName);

        // Added as a fourth pack at position 3 with its unlocked flag left as constructed; the
        // click below takes the purchase path.
        PackInfo locked = new PackInfo();
        locked.packName = "gold";
        ClockSettings.packs.add(locked);
        list = packs(screen);
        // Opens the buy dialog and sets the pending purchase to the pack name.
        list.getListView().performItemClick(null, 3, 3);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("gold", WallpaperRenderer.pendingSku);
        offer.findViewById(R.id.buyClocksButton).performClick();
        // The billing stand-in ends the purchase unpaid.
        assertFalse(locked.unlocked);
        // The pending purchase is cleared once billing ends, and the selection stays on black.
        assertEquals("", WallpaperRenderer.pendingSku);
        assertEquals("black", ClockSettings.getSelectedPack().packName);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pluginPacksAreListedAndSelectedOnceByPackage() throws Exception
    {
        // A plugin package whose assets hold a pack, here the black one without its optional
        // battery bar frame and with a bump map
        PackageInfo plugin = new PackageInfo();
        // Installed in the package manager so the plugin's package and its resources can be found.
        plugin.packageName = "com.lansavan.bsclocks.plugins.digital.sample";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        for (String name : new String[] { "black.obj", "black.mtl", "black.jpg" })
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("textures/packs/black/" + name))
            {
                files.put("textures/packs/black/" + name, in.readAllBytes());
            }
        files.put("textures/packs/black/black.obj", new String(files.get("textures/packs/black/black.obj"), "UTF-8")
                .replace("g bat_lvl_gen\n", "").getBytes("UTF-8"));
        files.put("textures/packs/black/black.mtl", (new String(files.get("textures/packs/black/black.mtl"), "UTF-8")
                + "map_Ka black.jpg\n").getBytes("UTF-8"));
        // The copied and edited files go into a package archive whose assets back the plugin's
        // Resources.
        AssetManager assets = WallpaperHost.assets(folder.newFile("plugin.apk"), files);
        ShadowPackageManager.resources.put(plugin.packageName, new Resources(assets, null, null));

        // The plugin is named in the "Settings" shared preferences, from which the next start
        // takes it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putString("plugin_package", plugin.packageName).commit();
        // Battery level drawing is turned on so the battery group of the plugin pack is shown.
        WallpaperHost.store(R.string.prefBatteryLevelEnabled, true);
        // Unit bindings from earlier starts are cleared so the check below sees only this start's.
        GpuRecorder.units.clear();
        WallpaperHost.start();
        // Three built-in packs plus the plugin's one.
        assertEquals(4, ClockSettings.packs.size());
        PackInfo selected = ClockSettings.getSelectedPack();
        assertEquals(plugin.packageName, selected.packageName);
        // The scene is built from the edited model: 21 groups, with bat_lvl shown although its
        // frame group is gone.
        assertEquals(21, ClockSettings.scene.groups.size());
        assertTrue(WallpaperHost.shown().containsKey("bat_lvl"));
        // The plugin name is removed from the preferences once read, so it selects the pack only
        // once.
        assertNull(WallpaperRenderer.prefs.getString("plugin_package", null));
        // Texture units went to sampler variables only, never to a location named by a texture.
        for (int location : GpuRecorder.units.keySet())
            assertTrue(location < GpuRecorder.names.size());
    }
}
