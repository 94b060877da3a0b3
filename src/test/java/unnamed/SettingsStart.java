/*
 * Walks the settings screen's preference tree depth first from its root, printing one line per
 * preference with children two spaces deeper than their group.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen's start on the Robolectric host (README): opened after the wallpaper has
 * started, as on a device, and its preference tree printed as key, title, summary and value.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart
{
    @Test
    public void run()
    {
        WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        print(screen.getPreferenceScreen(), "");
    }

    private static void print(Preference preference, String indent)
    {
        // The stored value is read first, as text under the key; String.valueOf turns a null key
        // into "null". List, two-state and seek bar preferences then replace it with the widget's
        // own value, so those lines show what the screen holds.
        String value = WallpaperRenderer.prefs.getString(String.valueOf(preference.getKey()), "");
        if (preference instanceof ListPreference)
            value = ((ListPreference) preference).getValue();
        else if (preference instanceof TwoStatePreference)
            value = String.valueOf(((TwoStatePreference) preference).isChecked());
        else if (preference instanceof SeekBarPreference)
            value = String.valueOf(((SeekBarPreference) preference).getValue());
        System.out.println(indent + preference.getKey() + " | " + preference.getTitle() + " | "
                + preference.getSummary() + " | " + value);
        // Groups, the screen itself included, recurse into each child in order.
        if (preference instanceof PreferenceGroup)
            for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++)
                print(((PreferenceGroup) preference).getPreference(i), indent + "  ");
    }
}
