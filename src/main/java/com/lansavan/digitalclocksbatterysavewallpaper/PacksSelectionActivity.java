/*
 * Shows ClockSettings.packs as a single-choice list with the current pack checked; locked packs
 * carry their price in the label. An unlocked pick selects the pack through ClockSettings, sets
 * WallpaperRenderer.needsRestart and closes the list. A locked pick stores the pack name as the
 * pending purchase and opens the buy dialog, leaving the selection unchanged.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClockSettings;
import unnamed.PackInfo;
import unnamed.WallpaperRenderer;

/**
 * The clock type: lists the packs of ClockSettings.packs, built-in and plugin. Picking an unlocked
 * pack selects and persists it, and the wallpaper restarts its scene with it. A locked pack offers
 * its purchase.
 */
public class PacksSelectionActivity extends ListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<String>();
        // An unlocked pack shows its bare name; a locked one shows its name followed by its price
        // in brackets.
        for (PackInfo pack : ClockSettings.packs)
            names.add(pack.unlocked ? pack.packName : pack.packName + " (" + pack.price + ")");
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(ClockSettings.getSelectedPackIndex(), true);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // Positions map straight onto ClockSettings.packs, since the adapter was filled in that
        // order.
        PackInfo pack = ClockSettings.packs.get(position);
        if (pack.unlocked)
        {
            ClockSettings.selectPackIndex(position);
            WallpaperRenderer.needsRestart = true;
            finish();
        }
        else
        {
            // startBilling, behind the dialog's buy button, purchases pendingSku.
            WallpaperRenderer.pendingSku = pack.packName;
            WallpaperRenderer.showBuyPackDialog(this);
        }
    }
}
