/*
 * Drives the settings screen opened over a started wallpaper through its listeners, seek bars,
 * preference clicks and dialogs. Results are checked in the wallpaper's statics, stored settings,
 * started intents, dialogs and toasts. started() consumes one recorded intent per call, so each
 * click is checked before the next. Dialog buttons and delayed checks depend on idling the main
 * looper, and the rating dialog's delays are reached by advancing that looper's clock.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.digitalclocksbatterysavewallpaper.R;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /** Moves a seek bar to progress out of 100 and lets it go */
    private static void slide(LiveWallpaperSettings screen, String key, int progress)
    {
        // The row is built with getView against the screen's list view, and its child 1 is taken
        // as the SeekBar.
        SeekBarPreference preference = (SeekBarPreference) screen.findPreference(key);
        ViewGroup view = (ViewGroup) preference.getView(null, screen.getListView());
        SeekBar bar = (SeekBar) view.getChildAt(1);
        // The tracking callbacks bracket setProgress as a finger drag would, so the preference
        // sees a full start, move and release.
        preference.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        preference.onStopTrackingTouch(bar);
    }

    private static Intent started()
    {
        // Pops the next recorded started activity intent, or null if none remains.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A dialog button, whose handler runs from the main looper */
    private static void press(AlertDialog dialog)
    {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(LiveWallpaperSettings screen, String key)
    {
        // Runs the preference's click handling as a tap on the screen would, without going through
        // the list view.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    @Test
    public void changedPreferencesReachTheWallpaperAndSurviveARestart()
    {
        WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        // Each change goes through the preference's own listener, which must accept it; the slides
        // below use the seek bar path instead.
        WallpaperHost.change(screen, WallpaperRenderer.timeZoneKey, "Asia/Tokyo");
        WallpaperHost.change(screen, WallpaperRenderer.daylightSavingKey, false);
        WallpaperHost.change(screen, WallpaperRenderer.performanceKey, "30");
        WallpaperHost.change(screen, WallpaperRenderer.texturesQualityKey, "1");
        WallpaperHost.change(screen, WallpaperRenderer.invertClockfaceKey, true);
        WallpaperHost.change(screen, WallpaperRenderer.secondsArrowKey, "2");
        WallpaperHost.change(screen, WallpaperRenderer.dateEnabledKey, false);
        WallpaperHost.change(screen, WallpaperRenderer.alarmEnabledKey, false);
        WallpaperHost.change(screen, WallpaperRenderer.batteryLevelKey, false);
        WallpaperHost.change(screen, WallpaperRenderer.timeFormat12Key, true);
        WallpaperHost.change(screen, WallpaperRenderer.quickSettingsKey, false);
        slide(screen, WallpaperRenderer.clocksSizeKey, 50);
        slide(screen, WallpaperRenderer.clockXKey, 100);
        slide(screen, WallpaperRenderer.clockYKey, 0);
        slide(screen, WallpaperRenderer.transparencyKey, 40);

        // Run 0 checks the values right after the changes; run 1 checks them after a fresh start
        // has read them back from storage.
        for (int run = 0; run < 2; run++)
        {
            assertEquals("Asia/Tokyo", ClockController.clock.getTimeZoneId());
            assertFalse(WallpaperRenderer.daylightSavingEnabled);
            // Performance "30" gives 33 ms, consistent with 1000 / 30 in whole milliseconds.
            assertEquals(33, WallpaperRenderer.frameIntervalMs);
            assertEquals(1, BackgroundSettings.textureQuality, 0);
            assertTrue(ClockSettings.invertColors);
            assertEquals(2, ClockSettings.secondsMode);
            assertFalse(ClockSettings.showDayAndMonth || ClockSettings.showAlarm || ClockSettings.showBattery);
            assertTrue(ClockSettings.showAmPm);
            assertFalse(WallpaperRenderer.quickSettingsEnabled);
            // Size 50 gives a scale of 0.65, the X bar at 100 and the Y bar at 0 give offsets 1
            // and -1, and transparency 40 gives a fade of 0.4.
            assertEquals(0.65f, ClockSettings.scale, 1e-6);
            assertEquals(1, ClockSettings.offsetX, 1e-6);
            assertEquals(-1, ClockSettings.offsetY, 1e-6);
            assertEquals(0.4f, ClockSettings.fadeAmount, 1e-6);
            // The wallpaper starts again and reads them back.
            WallpaperHost.start();
        }
    }

    @Test
    public void lockedPreferencesOfferTheFullVersion()
    {
        WallpaperHost.start();
        // Cleared after start so that the screen, opened next, is built in its locked form, with
        // invert and performance absent from it.
        WallpaperRenderer.fullVersionOwned = false;
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        assertNull(screen.findPreference(WallpaperRenderer.invertClockfaceKey));
        assertNull(screen.findPreference(WallpaperRenderer.performanceKey));
        Preference locked = screen.findPreference(WallpaperRenderer.fullVersionKey);
        assertEquals(screen.getString(R.string.full_required), locked.getSummary());

        click(screen, WallpaperRenderer.fullVersionKey);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.full_version_dialog_title), shadowOf(buy).getTitle());
        // The positive button opens the app's store page, read back from the started intent.
        press(buy);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.digitalclocksbatterysavewallpaper",
                started().getDataString());

        // While locked, moving the size bar leaves the scale as it was and raises a new dialog
        // instead.
        float size = ClockSettings.scale;
        slide(screen, WallpaperRenderer.clocksSizeKey, 100);
        assertEquals(size, ClockSettings.scale, 0);
        assertNotSame(buy, ShadowAlertDialog.getLatestAlertDialog());

        click(screen, WallpaperRenderer.aboutKey);
        TextView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.helpTextView);
        // The about text marks the lite build with the lite_word string in parentheses.
        assertTrue(help.getText().toString().contains("(" + screen.getString(R.string.lite_word) + ")"));
    }

    @Test
    public void aboutVersionShareMoreAndLinkItems()
    {
        WallpaperHost.start();
        LiveWallpaperSettings screen = WallpaperHost.settings().get();
        String store = "https://play.google.com/store/apps/";

        click(screen, WallpaperRenderer.aboutKey);
        TextView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.helpTextView);
        // Description and help text are joined by exactly one blank line.
        assertEquals(screen.getString(R.string.description) + "\n\n" + screen.getString(R.string.help_text),
                help.getText().toString());

        click(screen, WallpaperRenderer.versionKey);
        assertEquals(store + "details?id=com.example.digitalclocksbatterysavewallpaper", started().getDataString());
        // The version item opens the store page and also shows the vote_string toast.
        assertEquals(screen.getString(R.string.vote_string), ShadowToast.getTextOfLatestToast());

        // The package manager is given an app answering a plain-text ACTION_SEND. The started
        // intent then carries the share intent under EXTRA_INTENT, as a chooser does, and its text
        // ends with the store page path.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new android.content.pm.ActivityInfo();
        sender.activityInfo.packageName = "com.example.sender";
        sender.activityInfo.name = "Send";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, sender);
        click(screen, WallpaperRenderer.shareKey);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "details?id=com.example.digitalclocksbatterysavewallpaper"));

        click(screen, WallpaperRenderer.moreKey);
        assertEquals(store + "developer?id=com.example", started().getDataString());
        click(screen, WallpaperRenderer.pluginDevKey);
        assertEquals(screen.getString(R.string.for_plugins_developers_link), started().getDataString());
        click(screen, "prefLink1");
        assertEquals(store + "details?id=com.example.digitalclocksbatterysavewallpaper", started().getDataString());

        // An installed app is not recommended, and an empty category goes.
        PackageInfo installed = new PackageInfo();
        // The installed package is the one prefLink1 points to. After refreshPreferences and an
        // idle loop the recommended category is gone, and the about item keeps its click listener.
        installed.packageName = "com.example.digitalclocksbatterysavewallpaper";
        shadowOf(screen.getPackageManager()).installPackage(installed);
        screen.refreshPreferences();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findPreference("recommended"));
        assertTrue(screen.findPreference(WallpaperRenderer.aboutKey).getOnPreferenceClickListener() != null);
    }

    @Test
    public void ratingDialogAfterItsDelayLeadsToTheStoreOrAnEmail()
    {
        // Both are set to -1 before start, so the rating dialog is pending when the screen opens.
        WallpaperHost.store(R.string.prefRated, -1);
        WallpaperRenderer.pendingRating = -1;
        WallpaperHost.start();
        ActivityController<LiveWallpaperSettings> settings = WallpaperHost.settings();
        // The screen is paused and resumed after each wait. No dialog shows after 39 s; it appears
        // only once a further second makes 40 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        settings.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.pause().resume();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.digitalclocksbatterysavewallpaper",
                started().getDataString());

        ((RatingBar) WallpaperRenderer.showRatingDialog().findViewById(R.id.ratingBar)).setRating(3.5f);
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.get().getString(R.string.email),
                started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Dismissing without a choice stores 0 under rateKey.
        WallpaperRenderer.showRatingDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, WallpaperRenderer.prefs.getFloat(WallpaperRenderer.rateKey, -1), 0);

        // Not yet rated after a choice: the dialog comes back after 150 s.
        WallpaperRenderer.rating = -1;
        // Setting uptimeSeconds to now restarts the wait, so after 149 s the latest dialog is
        // still the same one, and one second later a new one has replaced it.
        WallpaperRenderer.uptimeSeconds = android.os.SystemClock.uptimeMillis() / 1000;
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(149));
        settings.pause().resume();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.pause().resume();
        assertNotSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
