/*
 * Starts an explicit activity or the alarm list from any context, each in a new task.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Starts activities from the wallpaper, whose context is not an activity: each gets a new task.
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Starting an activity from a non-activity context without this flag throws an
        // AndroidRuntimeException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the device's alarms.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
