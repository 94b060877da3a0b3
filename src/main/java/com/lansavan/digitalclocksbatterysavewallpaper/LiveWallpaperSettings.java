/*
 * Settings screen for the clock wallpaper, built on the legacy preference framework and kept in
 * step with the renderer through static fields of WallpaperRenderer. Each resume clears and
 * re-inflates the preference tree, appends recommended-app links, registers itself as the listener
 * on the shared prefs store and starts SettingsLoadTask. The task's post-execute step binds the
 * three listeners made in onCreate, and in the lite version it reroutes or locks the paid options.
 * The change listeners write edits into the prefs store, and changes the store reports to this
 * activity go to applyPreference, which copies the value into the live clock or background
 * settings and flags a redraw. Background and digit-color choices can open a background chooser,
 * an image picker or a color picker, and picked images come back through onActivityResult.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavan.opengleslivewallpaper.core.IconPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import unnamed.ActivityPermissions;
import unnamed.BackgroundSettings;
import unnamed.ClockController;
import unnamed.ClockSettings;
import unnamed.ColorPickerDialog;
import unnamed.ContextPermissions;
import unnamed.TimeKeeper;
import unnamed.AppSettings;
import unnamed.WallpaperRenderer;

public class LiveWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Static, so it is shared by all instances: false during onCreate, true after onPostCreate and
     * false again in onDestroy.
     */
    static public  boolean foreground = false;
    /**
     * Null until createListeners runs in onCreate; setupPreferences returns early while
     * clickListener or changeListener is still null.
     */
    Preference.OnPreferenceClickListener clickListener = null;
    Preference.OnPreferenceChangeListener changeListener = null;
    /**
     * Used for list preferences whose choice also starts another screen or dialog (background, and
     * digit color in the full version) besides storing the value.
     */
    Preference.OnPreferenceChangeListener choiceListener = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        foreground = false;

        WallpaperRenderer.logger.attach(LiveWallpaperSettings.this);

        // Points the shared renderer fields at this activity before any listener or preference
        // code can reach them.
        WallpaperRenderer.settingsScreen = this;
        WallpaperRenderer.activity = this;
        // The listeners must exist before the load task's post step calls setupPreferences, which
        // binds them.
        createListeners();
        Bundle params = new Bundle();
        params.putString("destination", "Settings");
        WallpaperRenderer.analytics.logEvent("app_open", params);
    }

    public void createListeners()
    {
        // Dispatches on the preference key; it returns true when the key was handled and false for
        // any other key, so the framework's default click handling still applies there.
        clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p)
            {
                String key = p.getKey();
                boolean result = true;
                if (key.equals(WallpaperRenderer.moreKey)) {
                    WallpaperRenderer.openStorePage(WallpaperRenderer.appContext.getString(R.string.all_apps),
                                getApplicationContext());
                }
                else if (key.contains("prefLink")) {
                    WallpaperRenderer.openStorePage(getString(
                            getResources().getIdentifier(key + "_url", "string", getPackageName())),
                            getApplicationContext());
                }
                else if (key.equals(WallpaperRenderer.versionKey)) {
                    WallpaperRenderer.openRatingPage();
                    Toast.makeText(getApplicationContext(), getString(R.string.vote_string), Toast.LENGTH_LONG).show();
                }
                else if (key.equals(WallpaperRenderer.shareKey)) {
                    WallpaperRenderer.shareApp(getApplicationContext());
                }
                else if (key.equals(WallpaperRenderer.pluginDevKey)) {
                    // Opening the link is best effort: a failure such as no activity to handle the
                    // intent is printed, and the analytics event is still logged afterwards.
                    try {
                        String url = getString(R.string.for_plugins_developers_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from this activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                   | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        getApplicationContext().startActivity(i);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    Bundle params = new Bundle();
                    params.putString("content_type", "Open for plugins developers");
                    params.putString("item_id", "Plugin development");
                    WallpaperRenderer.analytics.logEvent("select_content", params);
                }
                else if (key.equals(WallpaperRenderer.aboutKey)) {
                    LiveWallpaperSettings.this.showHelpDialog();
                }
                else if (key.equals(WallpaperRenderer.fullVersionKey)) {
                    // In the lite version setupPreferences rekeys paid preferences to
                    // fullVersionKey, so a tap on any of them lands here; a list preference has
                    // its dialog dismissed before the purchase dialog is shown.
                    if (p instanceof ListPreference)
                        ((ListPreference) p).getDialog().dismiss();
                    WallpaperRenderer.showBuyFullDialog(LiveWallpaperSettings.this);
                }
                else if (key.equals(WallpaperRenderer.clockTypeKey)) {
                    startActivity(new Intent(WallpaperRenderer.appContext, PacksSelectionActivity.class));
                }
                else {
                    result = false;
                }
                return result;
            }
        };
        // Stores the new value under the preference's own key. Only Boolean and String values are
        // accepted; for anything else it returns false, and the framework then discards the
        // change.
        changeListener = new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                String key = preference.getKey();
                boolean result = true;
                if (newValue instanceof Boolean) {
                    WallpaperRenderer.prefs.putBoolean(key, (Boolean) newValue);
                }
                else if (newValue instanceof String) {
                    WallpaperRenderer.prefs.put(key, (String) newValue);
                }
                else
                    result = false;
                return result;
            }
        };

        // Works like changeListener, but a String value must parse as an integer index, and that
        // index selects a side action before the value is stored.
        choiceListener = new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                String key = preference.getKey();
                boolean result = true;
                if (newValue instanceof Boolean) {
                    WallpaperRenderer.prefs.putBoolean(key, (Boolean) newValue);
                }
                else if (newValue instanceof String) {
                    int idx = Integer.valueOf((String) newValue);
                    if (key.equals(WallpaperRenderer.backgroundKey)) {
                        // Index 0 means built-in backgrounds: the chooser activity is started,
                        // type 1 is set, the custom path is cleared in both the live settings and
                        // the store, and the aspect scale is reset to 1.
                        if (idx == 0) {
                            startActivity(new Intent(getApplicationContext(),
                                                     ChooseBackgroundActivity.class));

                            BackgroundSettings.setBackgroundType(1);
                            BackgroundSettings.setBackgroundPath("");
                            WallpaperRenderer.prefs.put(WallpaperRenderer.backgroundPathKey, "");
                            BackgroundSettings.aspectScale = 1.0f;
                        }
                        else if (idx == 1) {
                            // Index 1 means an own image. The storage permission is requested only
                            // when it is missing and no rationale is due; the picker opens either
                            // way, and its result returns to onActivityResult with request code
                            // 200.
                            int permissionCheck = ContextPermissions.check(LiveWallpaperSettings.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                if (!ActivityPermissions.shouldShowRationale(LiveWallpaperSettings.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    ActivityPermissions.request(LiveWallpaperSettings.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            120);
                                }
                            }

                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(
                                    intent,
                                    LiveWallpaperSettings.this.getString(R.string.background)), 200);
                        }
                        else {
                            // Any other index means a solid color, type 3; the picker starts from
                            // the current background color, and cancelling leaves that color
                            // unchanged.
                            BackgroundSettings.setBackgroundType(3);
                            ColorPickerDialog colorPicker = new ColorPickerDialog(LiveWallpaperSettings.this,
                                    BackgroundSettings.getBackgroundColor(),
                                    new ColorPickerDialog.Listener() {
                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) {
                                        }

                                        @Override
                                        public void onColorPicked(ColorPickerDialog dialog, int color) {
                                            BackgroundSettings.setBackgroundColor(color);
                                        }
                                    });
                            colorPicker.show();
                        }
                    }
                    else if (key.equals(WallpaperRenderer.digitsColorKey)) {
                        // For the digit color, index 0 sets color source 0 for slot 1, and index 1
                        // sets source 1 and opens a picker seeded with the loaded value; other
                        // indexes only store the choice.
                        if (idx == 0) {
                            ClockSettings.setColorSource(1, 0);
                            ClockSettings.loadColorValue(1, false);
                        }
                        else if (idx == 1) {
                            ClockSettings.setColorSource(1, 1);
                            ClockSettings.loadColorValue(1, false);
                            ColorPickerDialog colorPicker = new ColorPickerDialog(LiveWallpaperSettings.this,
                                    ClockSettings.getColorValue(1),
                                    new ColorPickerDialog.Listener() {
                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) {
                                        }

                                        @Override
                                        public void onColorPicked(ColorPickerDialog dialog, int color) {
                                            ClockSettings.setColorValue(1, color);
                                        }
                                    });
                            colorPicker.show();
                        }
                    }
                    // Each String choice is stored after its side action, so the store holds the
                    // chosen index rather than the picked color or path.
                    WallpaperRenderer.prefs.put(key, (String) newValue);
                }
                else
                    result = false;
                return result;
            }
        };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The screen counts as in the foreground only from here, after onCreate has finished.
        foreground = true;
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static references so shared renderer code no longer points at a destroyed
        // activity.
        WallpaperRenderer.settingsScreen = null;
        WallpaperRenderer.activity = null;
        foreground = false;
        super.onDestroy();
    }

    /**
     * Installation is judged only by whether the package manager can resolve the name;
     * NameNotFoundException means it is not installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager)
    {
        try
        {
        packageManager.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        return false;
        }
        return true;
    }

    /**
     * Probes the string resources prefLink1_name, prefLink2_name and so on in order, and stops at
     * the first one missing, so the numbering must be contiguous. For example, resources for 1 and
     * 2 but not 3 end the loop at i = 3. Each link whose target package is not installed becomes
     * an IconPreference in the recommended category, and the category is removed when none is
     * added.
     */
    private void addLinkPreferences(PreferenceScreen rootPreferences, Context c)
    {
        int i = 1;
        PreferenceCategory recommendedPrefs = (PreferenceCategory) rootPreferences.findPreference("recommended");
        int counter = 0;
        PackageManager packageManager = c.getPackageManager();
        while (true)
        {
            String prefName = "prefLink" + i++;
            int strId = getResources().getIdentifier(prefName + "_name", "string", getPackageName());
            if (strId == 0)
                break;
            int urlId = getResources().getIdentifier(prefName + "_url", "string", getPackageName());
            // The URL string minus its first 11 characters is taken as the package name to test.
            String url = getString(urlId).substring(11);
            if (!isPackageInstalled(url, packageManager)) {
                IconPreference preference = new IconPreference(c);
                // The key is what the click listener later matches on "prefLink" to find the URL
                // again.
                preference.setKey(prefName);
                preference.setTitle(getString(strId));
                preference.setOnPreferenceClickListener(clickListener);
                ++counter;
                recommendedPrefs.addPreference(preference);
            }
        }

        if (counter == 0)
        {
            rootPreferences.removePreference(recommendedPrefs);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume()
    {
        super.onResume();

        // Clearing first lets the resource be added again on every resume without duplicating
        // entries.
        if (getPreferenceScreen() != null)
            getPreferenceScreen().removeAll();

        WallpaperRenderer.logger.attach(getApplicationContext());
        WallpaperRenderer.logger.attach(LiveWallpaperSettings.this);

        WallpaperRenderer.activeScreen = 1;
        WallpaperRenderer.activity = this;
        WallpaperRenderer.settingsScreen = this;
        AppSettings.setupPreferences(this);
        addPreferencesFromResource(R.xml.settings);
        addLinkPreferences(getPreferenceScreen(), getApplicationContext());
        // Unregistering first avoids registering this activity twice across repeated resumes.
        WallpaperRenderer.prefs.unregisterListener(LiveWallpaperSettings.this);
        WallpaperRenderer.prefs.registerListener(this);

        // The preferences just inflated get their listeners only when the load task reaches its
        // post step.
        startLoadTask();
        // Runs only while no rating is recorded (a negative value); lastTick is device uptime in
        // seconds, wrapped by maxTimeValue. The dialog shows once 40 seconds have passed since
        // uptimeSeconds, or 150 when a pending rating exists. For example, with uptimeSeconds 100
        // and lastTick 145, it shows when pendingRating is negative but not otherwise.
        if (WallpaperRenderer.rating < 0) {
            WallpaperRenderer.lastTick = SystemClock.uptimeMillis() / 1000
                                         % WallpaperRenderer.maxTimeValue;
            if (WallpaperRenderer.pendingRating < 0) {
                if (WallpaperRenderer.lastTick - WallpaperRenderer.uptimeSeconds >= 40)
                    WallpaperRenderer.showRatingDialog();
            }
            else {
                if (WallpaperRenderer.lastTick - WallpaperRenderer.uptimeSeconds >= 150)
                    WallpaperRenderer.showRatingDialog();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Change callbacks stop while the screen is not in front; onResume registers again.
        WallpaperRenderer.prefs.unregisterListener(LiveWallpaperSettings.this);
    }

    @Override
    public void onBackPressed()
    {
        // Back is honored only when isProVersion is false; otherwise pressing back does nothing
        // here.
        if (!AppSettings.isProVersion())
            super.onBackPressed();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Chooses the internal media table when external storage is not mounted, and the external one
     * otherwise.
     */
    private Uri getImageUri()
    {
        String state = Environment.getExternalStorageState();

        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        else
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Points the shared renderer fields at this activity again, as onResume does, before the
        // result is handled.
        WallpaperRenderer.activeScreen = 1;
        WallpaperRenderer.activity = this;
        WallpaperRenderer.settingsScreen = this;

        // Only a successful image-picker result (request code 200, started by choiceListener) that
        // carries data is handled.
        if (requestCode == 200
            && resultCode == Activity.RESULT_OK
            && data != null)
        {
            Uri uri = data.getData();
            // First attempt: ask the returned URI directly for its DATA column, the file path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            grantUriPermission("com.lansavan.digitalclocksbatterysavewallpaper", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor == null) {
                Toast.makeText(this, "Error loading image from this place", Toast.LENGTH_LONG).show();
            }
            else {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                if (filePath != null) {
                    // Type 2 marks an own-image background; the path goes into both the live
                    // settings and the store, and needsReload asks for the background to be loaded
                    // again.
                    BackgroundSettings.setBackgroundType(2);
                    BackgroundSettings.setBackgroundPath(filePath);
                    WallpaperRenderer.prefs.put(WallpaperRenderer.backgroundPathKey, filePath);

                    Bundle params = new Bundle();
                    params.putString("content_type", "Choose background");
                    params.putString("item_id", "Own background image");
                    WallpaperRenderer.analytics.logEvent("select_content", params);
                    BackgroundSettings.needsReload = true;
                }
                else
                {
                    // Fall back to looking the image up by its media id
                    try
                    {
                        // The id is taken after the last colon of the last path segment, so a
                        // segment "image:42" gives 42, and a segment without a colon is used
                        // whole.
                        String wholeID = uri.getLastPathSegment();
                        String[] splittedId = wholeID.split(":");
                        String id = splittedId[splittedId.length - 1];
                        String[] column = { MediaStore.Images.Media.DATA };
                        String sel = MediaStore.Images.Media._ID + "=?";
                        uri = getImageUri();
                        grantUriPermission("com.lansavan.digitalclocksbatterysavewallpaper", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Looks up the row with that _ID in the media table chosen by getImageUri.
                        cursor = getContentResolver().query(uri, column, sel, new String[]{ id }, null);
                        if (cursor.moveToFirst())
                        {
                            int colIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(colIndex);
                            if (filePath != null) {
                                BackgroundSettings.setBackgroundType(2);
                                BackgroundSettings.setBackgroundPath(filePath);
                                WallpaperRenderer.prefs.put(WallpaperRenderer.backgroundPathKey, filePath);
                                Bundle params = new Bundle();
                                params.putString("content_type", "Choose background");
                                params.putString("item_id", "Own background image");
                                WallpaperRenderer.analytics.logEvent("select_content", params);
                                BackgroundSettings.needsReload = true;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any failure in this lookup is shown to the user and printed instead of
                        // ending the activity; the finally block closes the cursor afterwards.
                        Toast.makeText(this, "Failed to get image: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
        }
        // The superclass call comes last, after the shared fields and the background settings are
        // updated.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 120:
            {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }
            }
        }
    }

    /**
     * Rebuilds the preference tree as onResume does. WallpaperRenderer.notifySettingsChanged calls
     * it, perhaps off the UI thread, so the work is posted there.
     */
    public void refreshPreferences()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (getPreferenceScreen() != null)
                    getPreferenceScreen().removeAll();
                // This is the same rebuild as in onResume, without re-registering the listener or
                // resetting the shared fields.
                addPreferencesFromResource(R.xml.settings);
                addLinkPreferences(getPreferenceScreen(), getApplicationContext());
                startLoadTask();
            }
        });
    }

    public void startLoadTask()
    {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        new SettingsLoadTask().execute();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Every change the store reports for any key is applied to the live state at once.
        applyPreference(key);
    }

    public void showHelpDialog()
    {
        AlertDialog.Builder help = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.help, null);
        TextView t = layout.findViewById(R.id.helpTextView);
        // In the lite build, the description gets the lite word in parentheses before the help
        // text.
        if (WallpaperRenderer.fullVersionOwned)
            t.setText(getString(R.string.description) + "\n\n" + getString(R.string.help_text));
        else
            t.setText(getString(R.string.description) + " (" + getString(R.string.lite_word) + ")\n\n" +
                    getString(R.string.help_text));
        help.setView(layout);
        help.setTitle(getString(R.string.about_word));
        help.show();

        Bundle params = new Bundle();
        params.putString("item_id", "Help");
        params.putString("item_name", "Help");
        params.putString("item_category", "interaction");
        WallpaperRenderer.analytics.logEvent("view_item", params);
    }

    public void applyPreference(String key)
    {
        // Copies one stored value into live renderer state, using the current live value as the
        // default when the key is absent. A key matching no branch changes nothing here but still
        // sets the redraw flags at the end.
        if (key.equals(WallpaperRenderer.timeZoneKey)) {
            ClockController.clock.setTimeZoneId(WallpaperRenderer.prefs.getString(key, ClockController.clock.getTimeZoneId()));
        }
        else if (key.equals(WallpaperRenderer.performanceKey)) {
            WallpaperRenderer.fps = WallpaperRenderer.prefs.getFloat(key, WallpaperRenderer.fps);
            // A negative fps sets the interval to 0, which the GL view's polling treats as 60 ms;
            // otherwise the interval is 1000 / fps truncated, so 30 fps gives 33 ms and 24 fps
            // gives 41 ms.
            if (WallpaperRenderer.fps < 0)
                WallpaperRenderer.frameIntervalMs = 0;
            else
                WallpaperRenderer.frameIntervalMs = (long)(1000.0f / WallpaperRenderer.fps);
        }
        else if (key.equals(WallpaperRenderer.texturesQualityKey)) {
            BackgroundSettings.textureQuality =
                    WallpaperRenderer.prefs.getFloat(key, BackgroundSettings.textureQuality);
            // A change of quality needs the background loaded again.
            BackgroundSettings.needsReload = true;
        }
        else if (key.equals(WallpaperRenderer.invertClockfaceKey)) {
            ClockSettings.setInvertColors(WallpaperRenderer.prefs.getBoolean(key,
                    ClockSettings.invertColors));
        }
        else if (key.equals(WallpaperRenderer.secondsArrowKey)) {
            // The mode is stored as an integer and narrowed to a byte for setSecondsMode.
            ClockSettings.setSecondsMode(
                    WallpaperRenderer.prefs.getInteger(key, ClockSettings.secondsMode).byteValue());
        }

        else if (key.equals(WallpaperRenderer.dateEnabledKey)) {
            ClockSettings.showDayAndMonth = WallpaperRenderer.prefs.getBoolean(key,
                    ClockSettings.showDayAndMonth);
        }

        else if (key.equals(WallpaperRenderer.alarmEnabledKey)) {
            ClockSettings.showAlarm = WallpaperRenderer.prefs.getBoolean(key,
                    ClockSettings.showAlarm);
        }

        else if (key.equals(WallpaperRenderer.batteryLevelKey)) {
            ClockSettings.showBattery = WallpaperRenderer.prefs.getBoolean(key,
                    ClockSettings.showBattery);
            // The battery receiver is switched on or off together with the battery display.
            WallpaperRenderer.setBatteryReceiverEnabled(ClockSettings.showBattery);
        }

        else if (key.equals(WallpaperRenderer.timeFormat12Key)) {
            ClockSettings.showAmPm = WallpaperRenderer.prefs.getBoolean(key,
                    ClockSettings.showAmPm);
        }
        else if (key.equals(WallpaperRenderer.quickSettingsKey)) {
            WallpaperRenderer.quickSettingsEnabled = WallpaperRenderer.prefs.getBoolean(
                    key, WallpaperRenderer.quickSettingsEnabled);
        }
        else if (key.equals(WallpaperRenderer.daylightSavingKey)) {
            WallpaperRenderer.daylightSavingEnabled = WallpaperRenderer.prefs.getBoolean(key,
                    WallpaperRenderer.daylightSavingEnabled);
            // The offset is updated first, then the time, and then the hour is copied into the
            // controller settings, so the new daylight-saving state shows at once.
            TimeKeeper.updateOffset();
            TimeKeeper.updateTime();
            ClockController.settings.hour = ClockController.clock.getHour();
        }
        else if (key.equals(WallpaperRenderer.clocksSizeKey)) {
            // Each layout change here (size, x, y and transparency) is followed by updateOffsets.
            ClockSettings.setScale(WallpaperRenderer.prefs.getFloat(key,
                    ClockSettings.scale));
            ClockSettings.updateOffsets();
        }
        else if (key.equals(WallpaperRenderer.clockXKey)) {
            // Only the changed axis is read from the store; the other keeps its live value.
            ClockSettings.setOffset(WallpaperRenderer.prefs.getFloat(key,
                                    ClockSettings.offsetX), ClockSettings.offsetY);
            ClockSettings.updateOffsets();
        }
        else if (key.equals(WallpaperRenderer.clockYKey)) {
            ClockSettings.setOffset(ClockSettings.offsetX, WallpaperRenderer.prefs.getFloat(key,
                    ClockSettings.offsetY));
            ClockSettings.updateOffsets();
        }
        else if (key.equals(WallpaperRenderer.transparencyKey)) {
            ClockSettings.setFadeAmount(WallpaperRenderer.prefs.getFloat(key,
                    ClockSettings.fadeAmount));
            ClockSettings.updateOffsets();
        }

        // Set for every key, so the GL view's next poll requests a frame even when the clock time
        // has not changed.
        WallpaperRenderer.needsRedraw = true;
        WallpaperRenderer.backgroundReloaded = true;
    }

    /**
     * Binds listeners to the freshly inflated tree. The load task's post step calls it, so it
     * needs onCreate's createListeners and onResume's inflation to have run first.
     */
    public void setupPreferences()
    {
        if (changeListener == null || clickListener == null)
            return;
        Preference p;

        ListPreference bkg = (ListPreference) findPreference(WallpaperRenderer.backgroundKey);
        // The background list always uses choiceListener, in both the lite and the full version.
        bkg.setOnPreferenceChangeListener(choiceListener);
        String keys[] = { WallpaperRenderer.invertClockfaceKey, WallpaperRenderer.performanceKey,
                          WallpaperRenderer.texturesQualityKey, WallpaperRenderer.secondsArrowKey,
                          WallpaperRenderer.timeFormat12Key,
                          WallpaperRenderer.digitsColorKey
                        };

        // In the lite version each paid preference gets the shared fullVersionKey, the
        // full-version layout and the click listener, so any tap opens the purchase dialog, and
        // its own key no longer appears in the tree.
        if (!WallpaperRenderer.fullVersionOwned)
        {
            for (String key : keys)
            {
                p = getPreferenceScreen().findPreference(key);
                if (p != null) {
                    p.setKey(WallpaperRenderer.fullVersionKey);
                    p.setLayoutResource(R.layout.fullversion_preference);
                    p.setWidgetLayoutResource(R.layout.fullversion_preference);
                    p.setOnPreferenceClickListener(clickListener);
                    p.setSummary(getString(R.string.full_required));
                }
            }

        }
        else
        {
            // In the full version a populated ads layout is hidden and the tree is rebuilt, with
            // this activity unregistered from the store while the rebuild runs.
            RelativeLayout layout = findViewById(R.id.adsLayout);
            if (layout != null && layout.getChildCount() > 0) {
                layout.setVisibility(View.GONE);
                WallpaperRenderer.prefs.unregisterListener(this); // Руками отсоединить слушателей - чорт его знает
                ViewGroup parent = (ViewGroup) layout.getParent();
                if (parent != null) {
                    parent.removeAllViewsInLayout();
                }
                addPreferencesFromResource(R.xml.settings);
                WallpaperRenderer.prefs.registerListener(this);
            }
            for (String key : keys)
            {
                p = getPreferenceScreen().findPreference(key);
                if (p != null)
                    p.setOnPreferenceChangeListener(changeListener);
            }
            ListPreference prefFps = (ListPreference) findPreference(WallpaperRenderer.performanceKey);
            // The fps list is brought back in line with the live fps when the two round
            // differently; for example, a live 30.0 against a list value of "24" sets the list to
            // "30.0".
            if (prefFps != null && Math.round(WallpaperRenderer.fps) != Math.round(Float.valueOf(prefFps.getValue())))
            {
                prefFps.setValue(String.valueOf(WallpaperRenderer.fps));
            }

            // Rebound after the loop: the seconds preference keeps changeListener, while digit
            // color moves from changeListener to choiceListener so that its picker can open.
            findPreference(WallpaperRenderer.secondsArrowKey).setOnPreferenceChangeListener(changeListener);
            findPreference(WallpaperRenderer.digitsColorKey).setOnPreferenceChangeListener(choiceListener);
        }

        ((SeekBarPreference) findPreference(WallpaperRenderer.clocksSizeKey))
                .setLocked(!WallpaperRenderer.fullVersionOwned);

        ((SeekBarPreference) findPreference(WallpaperRenderer.clockXKey))
                .setLocked(!WallpaperRenderer.fullVersionOwned);
        ((SeekBarPreference) findPreference(WallpaperRenderer.clockYKey))
                .setLocked(!WallpaperRenderer.fullVersionOwned);
        ((SeekBarPreference) findPreference(WallpaperRenderer.transparencyKey))
                .setLocked(!WallpaperRenderer.fullVersionOwned);

        // The time zone list takes its entries from the clock's labels and ids, with the current
        // id selected.
        ListPreference timezone = (ListPreference) findPreference(WallpaperRenderer.timeZoneKey);
        timezone.setOnPreferenceChangeListener(changeListener);
        if (timezone != null) {
            timezone.setEntries(ClockController.clock.getTimeZoneLabels());
            timezone.setEntryValues(ClockController.clock.getTimeZoneIds());
            timezone.setValue(ClockController.clock.getTimeZoneId());
        }
        findPreference(WallpaperRenderer.batteryLevelKey).setOnPreferenceChangeListener(changeListener);
        findPreference(WallpaperRenderer.alarmEnabledKey).setOnPreferenceChangeListener(changeListener);
        findPreference(WallpaperRenderer.dateEnabledKey).setOnPreferenceChangeListener(changeListener);

        findPreference(WallpaperRenderer.clockTypeKey).setOnPreferenceClickListener(clickListener);
        findPreference(WallpaperRenderer.daylightSavingKey).setOnPreferenceChangeListener(changeListener);
        findPreference(WallpaperRenderer.quickSettingsKey).setOnPreferenceChangeListener(changeListener);
        findPreference(WallpaperRenderer.pluginDevKey).setOnPreferenceClickListener(clickListener);

        findPreference(WallpaperRenderer.aboutKey).setOnPreferenceClickListener(clickListener);

        Preference versionPreference = findPreference(WallpaperRenderer.versionKey);
        versionPreference.setOnPreferenceClickListener(clickListener);
        // The version row shows a fixed version label and opens the rating page when tapped.
        versionPreference.setSummary(getString(R.string.version_word) + " 2.0");
        findPreference(WallpaperRenderer.shareKey).setOnPreferenceClickListener(clickListener);
        findPreference(WallpaperRenderer.moreKey).setOnPreferenceClickListener(clickListener);
        WallpaperRenderer.activeScreen = 1;
    }

    /**
     * Runs loadSettings on a worker thread and then, through onPostExecute on the UI thread, calls
     * setupPreferences, which works on views and so must run there.
     */
    class SettingsLoadTask extends AsyncTask<Void, Void, Void>
    {
        public SettingsLoadTask()
        {
            super();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return loadSettings();
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            afterLoad(unused);
        }

        protected Void loadSettings(Void... params)
        {
            // It only assigns the shared fields and returns null, and onPostExecute passes that
            // null on to afterLoad.
            WallpaperRenderer.logger.attach(LiveWallpaperSettings.this);
            WallpaperRenderer.activeScreen = 1;
            WallpaperRenderer.activity = LiveWallpaperSettings.this;
            WallpaperRenderer.settingsScreen = LiveWallpaperSettings.this;
            return null;
        }

        protected void afterLoad(Void unused)
        {
            super.onPostExecute(unused);
            setupPreferences();
        }

    }
}
