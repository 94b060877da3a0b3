/*
 * Maps a float setting onto a seek bar of 100 steps placed under the standard preference view.
 * Reading goes through getValue, which falls back to the XML default; progress is converted both
 * ways with the min and max attributes, and only a finished drag stores a value. When locked, user
 * moves snap back to the stored value and touching the bar opens the buy dialog.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import unnamed.WallpaperRenderer;

/**
 * A seek bar over the range from the min to the max attribute of its XML. The value is stored in
 * WallpaperRenderer.prefs under the preference's key, as SettingsStore stores floats, so the
 * wallpaper follows it through applyPreference. A locked bar keeps its value and offers the full
 * version instead.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
    private static final int STEPS = 100;
    private final float min, max;
    private float defaultValue;
    private boolean locked = false;

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Both attributes are required: a missing one makes parseFloat throw a
        // NullPointerException.
        min = Float.parseFloat(attrs.getAttributeValue(null, "min"));
        max = Float.parseFloat(attrs.getAttributeValue(null, "max"));
        defaultValue = min;
        // The value lives in WallpaperRenderer.prefs, not in the screen's own preferences.
        setPersistent(false);
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getFloat(index, min);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object value)
    {
        // The value comes from onGetDefaultValue, which reads the XML default as a float or falls
        // back to min.
        defaultValue = (Float) value;
    }

    public float getValue()
    {
        return WallpaperRenderer.prefs.getFloat(getKey(), defaultValue);
    }

    private int getProgress()
    {
        // For min 0, max 2 and a stored 0.5, the progress is 0.25 * 100 = 25.
        return Math.round((getValue() - min) / (max - min) * STEPS);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(STEPS);
        layout.addView(bar);
        return layout;
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        // Child 1 is the bar, as onCreateView added the standard view first.
        SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
        // Detaching the listener while the stored value is applied keeps this programmatic change
        // from reaching onProgressChanged.
        bar.setOnSeekBarChangeListener(null);
        bar.setProgress(getProgress());
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        // A locked bar is put back at the stored value after each user move.
        if (fromUser && locked)
            bar.setProgress(getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar)
    {
        if (locked)
            WallpaperRenderer.showBuyFullDialog((Activity) getContext());
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar)
    {
        // The inverse of getProgress: progress 25 with min 0 and max 2 stores 0.5.
        if (!locked)
            WallpaperRenderer.prefs.putFloat(getKey(), min + (max - min) * bar.getProgress() / STEPS);
    }
}
