/*
 * Reports whether this process holds a permission, checked against its own pid and uid.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

/**
 * Permission checks through a Context.
 */
public class ContextPermissions {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
