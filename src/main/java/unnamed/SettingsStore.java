/*
 * Reads and writes settings in the private SharedPreferences file "Settings". The file handle sits
 * in a static field that only the Context constructor assigns, so that constructor must run first.
 * After that, every instance uses the same file, including instances made with the no-argument
 * constructor. Integers and floats are stored as strings and parsed back when read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class SettingsStore {
	
	static SharedPreferences prefs = null;
    
    private String prefsName = "Settings";
    private Context context = null;
    private Vector<Object> itemsOne = null;
    private Vector<Object> itemsTwo = null;
    private Vector<Object> itemsThree = null;
    
    public SettingsStore() {
    	
	}

    public SettingsStore(Context context) {  	
    	setContext(context);
    	prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    
    public void setContext(Context context) {
    	this.context = context;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// The listener is registered on the shared static prefs, so it hears changes made through
		// any instance.
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
    
    public String getString(String key, String defaultValue) {	
		return prefs.getString(key, defaultValue);
	}

    
	public Integer getInteger(String key, int defaultValue) {	
		// The default passes through String.valueOf, so a missing key is parsed the same way as a
		// stored one; a non-numeric stored string throws NumberFormatException.
		return Integer.valueOf(prefs.getString(key, String.valueOf(defaultValue)));
	}

	public float getFloat(String key, float defaultValue) {	
		return Float.valueOf(prefs.getString(key, String.valueOf(defaultValue)));
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {	
		return prefs.getBoolean(key, defaultValue);
	}

	public void put(String key, String value) {
		// commit() writes synchronously before it returns, and each put opens its own editor.
		prefs.edit().putString(key, value).commit();
	}

	public void putInteger(String key, Integer value) {
		prefs.edit().putString(key, String.valueOf(value)).commit();
	}
	
	public void putFloat(String key, float value) {
		prefs.edit().putString(key, String.valueOf(value)).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
	
	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
	

}
