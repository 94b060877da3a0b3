/*
 * Lists the built-in backgrounds by counting the files under textures/background and labelling
 * each with a number. Clicking an item stores its position as the texture index, both in
 * BackgroundSettings and in WallpaperRenderer.prefs, flags a reload for the renderer and closes
 * the list.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;

import unnamed.BackgroundSettings;
import unnamed.WallpaperRenderer;

/**
 * Lists the built-in backgrounds of assets textures/background. Item i is the image that
 * BackgroundSettings.applyBackground loads for texture index i, background(i + 1).jpg.
 */
public class ChooseBackgroundActivity extends ListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If listing the assets fails, count stays 0 and the list is shown empty rather than the
        // activity failing.
        int count = 0;
        try {
            count = getAssets().list("textures/background").length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] names = new String[count];
        // Labels count from 1, so position 2 reads as the background string followed by 3.
        for (int i = 0; i < count; i++)
            names[i] = getString(R.string.background) + " " + (i + 1);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        BackgroundSettings.setTextureIndex(position);
        // Persisting the same position lets a restarted wallpaper pick the same background again.
        WallpaperRenderer.prefs.putInteger(WallpaperRenderer.backgroundImageKey, position);
        // drawScene loads it on the next frame.
        BackgroundSettings.needsReload = true;
        finish();
    }
}
