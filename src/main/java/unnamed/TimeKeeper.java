/*
 * Keeps the current local time as one millisecond count, held in static fields shared by all
 * instances. The constructor takes the default zone, records the current date and computes the
 * offset. updateTime adds that offset to the system clock, and the getters split the result into
 * hour, minute, second and millisecond by division and modulo. Changing the zone recomputes the
 * offset, but the stored time moves only on the next updateTime.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeKeeper {
    private static TimeZone timeZone = null;

    private static int offset;

    private static long localMillis = 0;

    private static Date currentDate = null;

    public TimeKeeper() {
        timeZone = TimeZone.getDefault();
        setDate(Calendar.getInstance(timeZone));
        updateOffset();

    }

    public static void setDate(Calendar cal) {
        currentDate = cal.getTime();
    }

    /**
     * The offset is the zone's raw offset, plus its DST savings only when the zone observes DST,
     * the app enables it and the recorded date is in daylight time. It changes only when this
     * runs, which ClockController.updateTime does on hour changes.
     */
    public static void updateOffset() {
        offset = timeZone.getRawOffset();
        if (timeZone.useDaylightTime() && WallpaperRenderer.daylightSavingEnabled && currentDate != null
                && (timeZone.inDaylightTime(currentDate))) {
            offset += timeZone.getDSTSavings();
        }
    }

    public static void updateTime() {
        localMillis = System.currentTimeMillis() + offset;
    }

    public static TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * localMillis 3,723,000 gives hour 1, minute 2 and second 3.
     */
    public int getHour() { // Careful; this may be instantly out of date.
        return (int) (localMillis / 1000 / 60 / 60) % 24;
    }

    public int getHourOf(long time) {
        return (int) (time / 1000 / 60 / 60) % 24;
    }

    public int getMinute() { // Careful; this may be instantly out of date.
        return (int) (localMillis / 1000 / 60) % 60;
    }

    public int getMinuteOf(long time) {
        return (int) (time / 1000 / 60) % 60;
    }

    public int getSecond() {
        return (int) (localMillis / 1000) % 60;
    }

    public int getMillisecond() {
        return (int) (localMillis % 1000);
    }

    public String[] getTimeZoneIds() {
        return TimeZone.getAvailableIDs();
    }

    /**
     * Each label shows the raw offset as hours and absolute minutes: +19,800,000 ms gives (GMT
     * +5:30), and -12,600,000 ms gives hour -3 and minute 30, so (GMT -3:30). A zero offset uses
     * the unsigned form, (GMT 0:00).
     */
    public String[] getTimeZoneLabels() {
        Locale locale = Locale.getDefault();
        timeZone.getDisplayName(locale);
        String[] ids = getTimeZoneIds();
        String[] list = new String[ids.length];

        for (int i = 0, l = ids.length; i < l; ++i) {
            TimeZone zone = TimeZone.getTimeZone(ids[i]);
            int hour = getHourOf(zone.getRawOffset());
            int minute = Math.abs(getMinuteOf(zone.getRawOffset()));
            if (hour > 0) {
                list[i] = String.format(locale, "(GMT +%d:%02d) %s", hour, minute, zone.getID());
            } else {
                list[i] = String.format(locale, "(GMT %d:%02d) %s", hour, minute, zone.getID());
            }
        }

        return list;
    }

    public String getTimeZoneId() {
        return timeZone.getID();
    }

    public void setTimeZoneId(String id) {
        timeZone = TimeZone.getTimeZone(id);
        updateOffset();
    }

    public void setTimeZone(TimeZone zone) {
        timeZone = zone;
        updateOffset();
    }
}
