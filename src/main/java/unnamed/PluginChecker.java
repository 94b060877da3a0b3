/*
 * Checks whether an asset path can be opened in a given AssetManager, this app's or a plugin's.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks into the assets of this app or of a plugin package.
 */
public class PluginChecker {

    /**
     * True when the asset at path can be opened.
     */
    public static boolean assetExists(AssetManager assets, String path) {
        try {
            InputStream stream = assets.open(path);
            // The stream is only a probe; if closing it fails, the IOException makes the answer
            // false.
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
