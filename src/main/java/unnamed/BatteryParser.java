/*
 * Converts the battery intent's level and scale extras into a percentage.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Reads the charge from an ACTION_BATTERY_CHANGED intent.
 */
public class BatteryParser {

    /**
     * The level over the scale in percent: level 45 of scale 50 gives 90.
     */
    public static float getBatteryLevel(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division keeps the fraction: level 1 of scale 3 gives about 33.33.
        return level * 100.0f / scale;
    }
}
