/*
 * A plain preference that starts with the system's default app icon.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.Preference;

/**
 * An entry for a recommended app, shown with the system's app icon.
 */
public class IconPreference extends Preference
{
    public IconPreference(Context context)
    {
        super(context);
        setIcon(android.R.drawable.sym_def_app_icon);
    }
}
