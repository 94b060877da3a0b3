/*
 * Stand-in for the analytics service, which cannot be had here: it writes each event to the log.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Analytics {

    private static Analytics instance = null;

    public static Analytics getInstance(Context context) {
        if (instance == null)
            instance = new Analytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }
}
