/*
 * Holds static layout widths and edition flags; enableDefaults turns on the day-and-month display,
 * setupPreferences adds no preferences, and isProVersion always reports false.
 */
package unnamed;

import android.preference.PreferenceActivity;

public class AppSettings {
    public static int clockWidth = 280;

    public static int digitWidth = 140;

    public static int colonWidth = 140;

    public static int dateWidth = 140;

    public static int spacing = 0;

    public static int secondsWidth = 140;

    public static void enableDefaults() {
        ClockSettings.showDayAndMonth = true;
    }

    public static void setupPreferences(PreferenceActivity activity) {
    }

    public static boolean isProVersion() {
        return false;
    }
}
