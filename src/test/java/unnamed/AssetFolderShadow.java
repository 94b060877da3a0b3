/*
 * Replaces AssetManager's native listing under Robolectric for SDK 34 and above: it takes what the
 * base shadow lists, keeps the part of each name before the first slash, and drops repeats in
 * first-seen order.
 */
package unnamed;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix: Robolectric lists the files of an asset folder's subfolders by their paths
 * ("black/black.obj"), where a device names each subfolder once ("black"). This lists as a
 * device does; robolectric.properties applies it to every test and start.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetFolderShadow extends ShadowArscAssetManager14
{
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException
    {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null listing is passed through unchanged.
        if (names == null)
            return null;
        Set<String> children = new LinkedHashSet<String>();
        // ["black/black.obj", "black/black.mtl", "a.jpg"] becomes ["black", "a.jpg"]; names
        // without a slash are kept whole.
        for (String name : names)
            children.add(name.split("/")[0]);
        return children.toArray(new String[0]);
    }
}
