/*
 * Gates runtime permission calls on API level 23, the first level with requestPermissions.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * Runtime permission requests through an Activity. Before Android 6 permissions are granted at
 * install time, so there is no rationale to show and nothing to request.
 */
public class ActivityPermissions {

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // The level check short-circuits, so the API 23 method is never called below it.
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        // Below 23 nothing is requested and the activity gets no onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23)
            activity.requestPermissions(permissions, requestCode);
    }
}
