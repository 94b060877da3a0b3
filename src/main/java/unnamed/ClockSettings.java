/*
 * Holds the clock's settings and pack catalogue in mostly static state, with the current time
 * values in instance fields. The pack list is built from bundled names, so setPackNames must come
 * first, and then from installed plugin packages. Selection is stored as one boolean preference
 * per pack name. loadPackAssets loads the selected pack's mesh into the shared ClockScene and
 * falls back to the default pack when a plugin has no resources. Scale, offset and colour setters
 * reach ClockScene through updateOffsets and digitsColor, and handleTouch maps screen pixels into
 * the clock's local units.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ClockSettings {
    public static Vector<PackInfo> packs = null;

    // Pack Management Controls

    private static String[] packNames = null;
    /**
     * packCount starts at 1 and follows packNames, then grows to the full list size once plugin
     * packs are scanned.
     */
    private static int packCount = 1;
    private static int selectedPackIndex = 0;

    static ClockScene scene = null;

    /**
     * The displayed time, written by ClockController.updateTime. hour is -1 until the first
     * update, month runs 1-12 and weekday has 0 as Monday.
     */
    public int hour = -1;
    public int minute = 0;
    public int second = 0;
    public int millisecond = 0;
    public int month = 0;
    public int dayOfMonth = 0;
    public int weekday = 0;

    /**
     * The default_pack index is chosen first and then replaced by the first pack whose preference
     * flag is true; if neither is found the previous index stays.
     */
    public static void setPackNames(String[] names) {
        packNames = names;
        packCount = packNames.length;
        // Fall back to the default pack.
        for (int idx = 0; idx < packCount; ++idx) {
            if (packNames[idx].equals("default_pack")) {
                selectedPackIndex = idx;
                break;
            }
        }
        // If an item is currently selected and marked, take priority.
        for (int idx = 0; idx < packCount; ++idx) {
            if (WallpaperRenderer.prefs.getBoolean(packNames[idx], false)) {
                selectedPackIndex = idx;
                break;
            }
        }
    }

    public static final int getPackCount() {
        return packCount;
    }

    /**
     * Stores the index and rewrites every pack's flag, so at most the pack at that index is
     * marked; an index outside the list marks none.
     */
    public static void selectPackIndex(int index) {
        selectedPackIndex = index;
        final int packCount = packs.size();
        for (int idx = 0; idx < packCount; ++idx) {
            PackInfo pack = packs.get(idx);
            if (idx == selectedPackIndex) {
                pack.selected = true;
            } else {
                pack.selected = false;
            }
            WallpaperRenderer.prefs.putBoolean(pack.packName, pack.selected);
        }
    }

    /**
     * Marks every pack whose name matches and records the last match's index; with no match all
     * packs are unmarked and the index is kept.
     */
    public static void selectPackByName(String name) {
        final int packCount = packs.size();
        for (int idx = 0; idx < packCount; ++idx) {
            PackInfo pack = packs.get(idx);
            if (pack.packName.equals(name)) {
                selectedPackIndex = idx;
                pack.selected = true;
            } else {
                pack.selected = false;
            }
            WallpaperRenderer.prefs.putBoolean(pack.packName, pack.selected);
        }
    }

    /**
     * Unlike selectPackByName, only the first pack from the package is marked and later packs from
     * the same plugin are unmarked. Bundled packs have an empty packageName, so an empty string
     * selects the first bundled pack.
     */
    public static void selectPackByPackage(String packageName) {
        final int packCount = packs.size();
        boolean found = false;
        for (int idx = 0; idx < packCount; ++idx) {
            PackInfo pack = packs.get(idx);
            if (found) {
                pack.selected = false;
            } else if (pack.packageName.equals(packageName)) {
                selectedPackIndex = idx;
                pack.selected = true;
                found = true;
            } else {
                pack.selected = false;
            }
            WallpaperRenderer.prefs.putBoolean(pack.packName, pack.selected);
        }
    }

    public static final int getSelectedPackIndex() {
        return selectedPackIndex;
    }

    /**
     * Resets the index to 0 when it is past the end of the list, so a non-empty list always yields
     * a pack.
     */
    public static PackInfo getSelectedPack() {
        if (selectedPackIndex >= packs.size())
            selectedPackIndex = 0;
        return packs.get(selectedPackIndex);
    }

    /**
     * Does not clamp the index; loadPackAssets calls getSelectedPack first, so the index is in
     * range here. For pack name p the path is textures/packs/p/p.obj.
     */
    public static String getSelectedPackPath() {
        return "textures/packs/"
                + packs.get(selectedPackIndex).packName
                + "/"
                + packs.get(selectedPackIndex).packName
                + ".obj";
    }

    public static void loadPackAssets() {
        PackInfo pack = getSelectedPack();
        AssetManager assets;

        // An empty packageName marks a bundled pack read from the app's own assets; otherwise the
        // plugin's resources supply the assets.
        if (!"".equals(pack.packageName)) {
            PackageManager pm = BaseRenderer.appContext.getPackageManager();
            Resources resources = null;
            try {
                resources = pm.getResourcesForApplication(pack.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // When the plugin's resources cannot be loaded, the list is rebuilt, default_pack is
            // selected and the app's assets are used, so getSelectedPackPath below points at the
            // default pack.
            if (resources == null) {
                WallpaperRenderer.logger.setContext(BaseRenderer.appContext);
                WallpaperRenderer.logger.showMessage("Plugin has no resources!", true);
                loadPackList(WallpaperRenderer.prefs);
                selectPackByName("default_pack");
                assets = WallpaperRenderer.appContext.getAssets();
            } else {
                assets = resources.getAssets();
            }
        } else {
            // Default
            assets = WallpaperRenderer.appContext.getAssets();
        }
        // The scene is cleared, filled from the selected pack's OBJ and uploaded, all with the
        // same asset manager that supplied the model.
        scene.clear();
        ObjLoader.loadObj(assets, getSelectedPackPath(), scene, true);
        scene.upload(assets);
    }

    public static void reloadPackAssets() {
        loadPackAssets();
    }

    /**
     * Rebuilds the list from scratch: bundled packs in packNames order, then plugin packs. Names
     * in AppConstants.packNames are free and take their selection from the current index. Names in
     * extraPacks are unlocked as full and read their flag from preferences. The rest are unlocked
     * by fullVersionOwned or a has_ preference for the pack name. setPackNames must have run
     * first.
     */
    public static void loadPackList(SettingsStore prefs) {
        // First check if we have already created a list of packs.
        if (packs != null) {
            packs.clear();
        }
        packs = null;
        // Build, or rebuild, the list of packs available to the user.
        packs = new Vector<PackInfo>();

        // First load internal packs.
        for (int idx = 0; idx < packNames.length; ++idx) {
            PackInfo pack;
            // Used as the default flag, so the pack at the current index is marked when no
            // preference says otherwise.
            boolean selected = (idx == getSelectedPackIndex());

            pack = new PackInfo();
            pack.packName = packNames[idx];
            // If this is a pack we've given away for free, add it.
            boolean added = false;
            for (String packName : AppConstants.packNames) {
                if (!(pack.packName.equals(packName))) {
                    continue;
                }
                pack.selected = selected;
                pack.unlocked = true;
                pack.price = "free";
                packs.add(pack);
                added = true;
                break;
            }
            // If we haven't already added this pack as the free version
            // add it to the list if we need to.
            if (!added) {
                for (String packName : AppConstants.extraPacks) {
                    if (!(pack.packName.equals(packName))) {
                        continue;
                    }
                    pack.unlocked = true;
                    pack.price = "full";
                    pack.selected = WallpaperRenderer.prefs.getBoolean(pack.packName, selected);
                    packs.add(pack);
                    added = true;
                    break;
                }
            }
            // If we haven't already added this pack as part of full or free versions
            // add it to the list.
            if (!added) {
                // Give a player their pack if they have a full version key.
                pack.unlocked = WallpaperRenderer.fullVersionOwned
                        || prefs.getBoolean("has_" + pack.packName, false);
                pack.selected = prefs.getBoolean(pack.packName, selected);
                packs.add(pack);
            }
        }

        // Next load external packs.
        ArrayList<String> clockPluginPackageNames = new ArrayList<String>();
        PackageManager pm = BaseRenderer.appContext.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

        // First, get all installed packages whose name begins with the plugin prefix.
        for (PackageInfo packageInfo : installedPackages) {
            String packageName = packageInfo.packageName;
            if (packageName
                    .startsWith("com.lansavan.bsclocks.plugins.digital")) {
                clockPluginPackageNames.add(packageName);
            }
        }

        for (String packageName : clockPluginPackageNames) {
            scanPluginPackage(pm, packageName);
        }
    }

    /**
     * Every entry under textures/packs in the plugin's assets becomes an unlocked, free,
     * unselected pack tied to this package, and packCount is updated to the new list size. Missing
     * resources or an unreadable folder only show a message.
     */
    public static void scanPluginPackage(PackageManager pm, String packageName) {
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (resources == null) {
            WallpaperRenderer.logger.showMessage("Plugin has no resources!", true);
        } else {
            AssetManager assets = resources.getAssets();
            String[] clockfaces = null;
            try {
                clockfaces = assets.list("textures/packs");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (clockfaces == null) {
                WallpaperRenderer.logger.showMessage("Plugin has no clockfaces!", true);
            } else {
                for (String clockfaceName : clockfaces) {
                    resources.getIdentifier(clockfaceName, "string", packageName);
                    PackInfo pack = new PackInfo();
                    pack.packName = clockfaceName;
                    pack.selected = false;
                    pack.unlocked = true;
                    pack.price = "free";
                    pack.packageName = packageName;
                    packs.add(pack);
                }
                packCount = packs.size();
            }
        }
    }

    public static Vec3 digitsColor; // Tint of the digits

    /**
     * scale is the base size and userScale the fit-to-screen factor; their product,
     * effectiveScale, is what drawing and touch mapping use. With scale 0.85 and userScale 2,
     * effectiveScale is 1.7.
     */
    public static float scale;

    public static float effectiveScale;

    public static float fadeAmount;

    public static boolean invertColors;

    /**
     * Index i of colorValues and colorSources belongs to colorKeys[i]; the value is stored under
     * that key and its source under the key plus Source, for example ColorDigitsSource.
     */
    public static final String[] colorKeys = {
            "Color", "ColorDigits", "ColorDate", "ColorWeek", "ColorAlarm", "ColorBattery"
    };

    public static int[] colorValues = {
            -1, -1, -1, -1, -1, -1
    };

    public static int[] colorSources = {
            0, 0, 0, 0, 0, 0
    };

    public static float userScale = 1.0f;

    public static boolean showAmPm = false;

    /**
     * 0 hides seconds and any other value shows them; 2 also makes updateTime report a change on
     * every call.
     */
    public static byte secondsMode = 1;

    public static boolean showAlarm = true;

    public static boolean showDayAndMonth = true;

    public static boolean showBattery = true;

    /**
     * offsetX and offsetY are fractions of the free space around the clock; pixelOffsetX and
     * pixelOffsetY are those fractions in screen units, set by updateOffsets.
     */
    public static float offsetX = 0.0f;

    public static float offsetY = 0.0f;

    public static float pixelOffsetX = 0.0f;

    public static float pixelOffsetY = 0.0f;

    /**
     * The ClockScene is created first because updateOffsets reads its screenScale and positions
     * it; the base scale is 0.85.
     */
    public ClockSettings() {
        scene = new ClockScene();
        digitsColor = new Vec3(-0.5f, -0.5f, -0.5f);
        fadeAmount = 0;
        invertColors = false;
        setScale(1.0f * 0.85f);
        offsetY = 0.0f;
        offsetX = 0.0f;
        updateOffsets();
    }

    /**
     * Neither scale setter moves the clock; updateOffsets has to run afterwards to pass the new
     * effectiveScale to the scene.
     */
    public static void setScale(float value) {
        scale = value;
        effectiveScale = scale * userScale;
    }

    public static void setUserScale(float value) {
        userScale = value;
        effectiveScale = scale * userScale;
    }

    public static void setFadeAmount(float value) {
        fadeAmount = value;
    }

    public static void setInvertColors(boolean value) {
        invertColors = value;
    }

    public static void setColorSource(int type, int source) {
        colorSources[type] = source;
        WallpaperRenderer.prefs.putInteger(colorKeys[type] + "Source", source);
    }

    public static int getColorSource(int type) {
        return colorSources[type];
    }

    /**
     * With fromPrefs false the cached source is returned unchanged; with true the stored
     * preference replaces it, defaulting to the cached value.
     */
    public static int loadColorSource(int type, boolean fromPrefs) {
        if (fromPrefs)
            colorSources[type] = WallpaperRenderer.prefs.getInteger(
                    colorKeys[type] + "Source", colorSources[type]);
        return colorSources[type];
    }

    public static int getColorValue(int type) {
        return colorValues[type];
    }

    /**
     * Only type 1 (ColorDigits) feeds digitsColor, and source 0 resets it to the -0.5 value used
     * for untinted parts. Load the source for the same type first, because the branch reads
     * colorSources.
     */
    public static int loadColorValue(int type, boolean fromPrefs) {
        if (fromPrefs)
            colorValues[type] = WallpaperRenderer.prefs.getInteger(colorKeys[type],
                    colorValues[type]);
        if (type == 1) {
            if (colorSources[type] == 0) {
                digitsColor.set(-0.5f, -0.5f, -0.5f);
            } else {
                digitsColor.setFromRgb(colorValues[type]);
            }
        }

        return colorValues[type];
    }

    /**
     * Persists the value at once; for the digits it also refreshes digitsColor, based on the
     * source currently held for that type.
     */
    public static void setColorValue(int type, int value) {
        colorValues[type] = value;
        WallpaperRenderer.prefs.putInteger(colorKeys[type], value);

        if (type == 1) {
            if (colorSources[type] == 0) {
                digitsColor.set(-0.5f, -0.5f, -0.5f);
            } else {
                digitsColor.setFromRgb(colorValues[type]);
            }
        }
    }

    public static void setSecondsMode(byte secondsMode) {
        ClockSettings.secondsMode = secondsMode;
    }

    public static void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * The free space on each axis is the surface scale minus the scaled clock size: with scaleX 1,
     * effectiveScale 0.85 and screenScale x of 1 it is 0.15, so offsetX 0.5 gives pixelOffsetX
     * 0.075. The scene is placed at the negated offsets, here -0.075.
     */
    public static void updateOffsets() {
        pixelOffsetX = offsetX
                * (WallpaperRenderer.scaleX - effectiveScale
                        * ClockScene.screenScale.getX());
        pixelOffsetY = offsetY
                * (WallpaperRenderer.scaleY - effectiveScale
                        * ClockScene.screenScale.getY());
        scene.setClockSize(effectiveScale, effectiveScale);
        scene.setClockPosition(-pixelOffsetX, -pixelOffsetY);
    }

    public void drawScene(RenderState clippingState) {
        scene.setAttributePointers();
        scene.render(clippingState);
    }

    /**
     * Loads the pack and binds handles, then picks the largest userScale at which the face's half
     * width and half height fit within scaleX and scaleY. With scales 1 and 1.78 and half extents
     * 1 and 0.5, min(1, 3.56) gives 1.
     */
    public void fitToScreen() {
        ClockSettings.loadPackAssets();
        scene.initializeHandles();
        scene.enableAttributes();

        ClockSettings.setUserScale(Math
                .min(WallpaperRenderer.scaleX / ClockScene.getClockfaceWidth(),
                        WallpaperRenderer.scaleY / ClockScene.getClockfaceHeight()));
        ClockSettings.updateOffsets();
    }

    /**
     * Converts a pixel to clock-local units. x maps 0..surfaceWidth onto -scaleX..scaleX, and y is
     * flipped because screen y grows downward. The clock offset is then removed and the result
     * divided by effectiveScale. With surfaceWidth 1080, x 540 maps to the centre, so tx ends up
     * as -pixelOffsetX / effectiveScale.
     */
    public static void handleTouch(float x, float y) {
        float tx = ((x * 2.0f / WallpaperRenderer.surfaceWidth) - 1.0f) * WallpaperRenderer.scaleX
                - pixelOffsetX;
        float ty = -((y * 2.0f / WallpaperRenderer.surfaceHeight) - 1.0f) * WallpaperRenderer.scaleY
                - pixelOffsetY;
        tx /= ClockSettings.effectiveScale;
        ty /= ClockSettings.effectiveScale;
        ClockScene.touchPoint.set(tx, ty);
    }
}
