package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class MessageBox {

	public String packageName = null;
	private Context context = null;
	private Activity activity = null;
	private AlertDialog.Builder dialogBuilder = null;
	
    public MessageBox() {
		this.packageName = "com.example.digitalclocksbatterysavewallpaper";		
    }
    
    public MessageBox(String packageName) {
    	this.packageName = packageName;
    }
    
    /**
     * Without a context the message is dropped silently.
     */
    public void showToast(String msg) {
    	if (this.context != null)
    		Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
	}
    
    public void showAlert(String msg) {
    	
	}
    
    /**
     * When fCondition is false nothing is shown.
     */
    public void showToastWhen(String msg, boolean fCondition) {
        if (fCondition)
        	showToast(msg);
    }
    
    public void logMessage(String s) {
    }
    
}
