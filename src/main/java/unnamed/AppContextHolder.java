/*
 * Shares one Context through a public static field that any code can assign or read.
 */
package unnamed;

import android.content.Context;

public class AppContextHolder {
	public static Context context;
}
