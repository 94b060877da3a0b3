/*
 * Wraps android.util.Log under one tag and shows messages as long toasts or, once an Activity is
 * attached, as dialogs with an OK button. attach stores the context that toasts use and, when it
 * is an Activity, the owner of the dialogs. When no context is set, toasts are skipped without
 * error. The log methods write at info, warning or error level and show a toast only when asked.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MessageBox {

	public String tag = null;
	private Context context = null;
	private Activity activity = null;
	private AlertDialog.Builder dialogBuilder = null;
	
    public MessageBox() {
		this.tag = "com.example.digitalclocksbatterysavewallpaper";		
    }
    
    public MessageBox(String tag) {
    	this.tag = tag;
    }

    public MessageBox(String tag, Context context) {
    	this.tag = tag;
    	this.context = context;
    }

    public void setContext(Context context) {
    	this.context = context;
    }

    /**
     * An Activity also becomes the owner of the dialogs that showMessage opens.
     */
    public void attach(Context context) {
    	setContext(context);
    	if (context instanceof Activity)
    		this.activity = (Activity) context;
    }

    public Activity getActivity() {
    	return this.activity;
    }

    public void log(String msg, boolean showToast) {
    	Log.i(tag, String.valueOf(msg));
    	showToastWhen(msg, showToast);
    }

    public void logWarning(String msg, boolean showToast) {
    	Log.w(tag, String.valueOf(msg));
    	showToastWhen(msg, showToast);
    }

    public void logError(String msg, boolean showToast) {
    	Log.e(tag, String.valueOf(msg));
    	showToastWhen(msg, showToast);
    }

    /**
     * A dialog on the attached activity, or a toast when there is none.
     */
    public void showMessage(String title, String msg) {
    	// A finishing Activity can no longer host a dialog, so the message falls back to a toast,
    	// which still needs a context.
    	if (this.activity != null && !this.activity.isFinishing())
    		createDialogBuilder(title, msg, this.activity).setPositiveButton(android.R.string.ok, null).show();
    	else
    		showToast(msg);
    }

    /**
     * Only logs at warning level, and shows a toast when showToast is true.
     */
    public void showMessage(String msg, boolean showToast) {
    	logWarning(msg, showToast);
    }

    /**
     * Replaces the stored builder on each call and returns it, so callers can add buttons before
     * calling show().
     */
    public AlertDialog.Builder createDialogBuilder(String title, String text, Activity activity) {
    	this.dialogBuilder = new AlertDialog.Builder(activity);
    	this.dialogBuilder.setTitle(title);
    	this.dialogBuilder.setMessage(text);
    	return this.dialogBuilder;
    }
    
    public void showToast(String msg) {
    	if (this.context != null)
    		Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
	}
    
    /**
     * Writes to the error log only; nothing appears on screen.
     */
    public void showAlert(String msg) {
    	Log.e(tag, msg);
	}
    
    /**
     * When condition is false nothing is shown.
     */
    public void showToastWhen(String msg, boolean condition) {
        if (condition)
        	showToast(msg);
    }
    
    public void logMessage(String s) {
    	Log.w(tag, s);
    }
    
}
