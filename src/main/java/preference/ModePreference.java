package preference;

import com.qualetor.callblocker.utils.TimeFormatter;
import com.tencent.mmkv.MMKV;

/**
 * Do-not-disturb: on or off, and the daily hours it covers (minutes of the day; equal start and
 * end cover the whole day). While it is on and within its hours, only allowed numbers ring.
 */
public class ModePreference {

    public static boolean isEnabled() {
        return MMKV.mmkvWithID("DisturbMode").decodeBool("DisturbMode", false);
    }

    public static void setEnabled(boolean enabled) {
        MMKV.mmkvWithID("DisturbMode").encode("DisturbMode", enabled);
    }

    public static int getStart() {
        return MMKV.mmkvWithID("DisturbMode").decodeInt("DisturbStart", 0);
    }

    public static int getEnd() {
        return MMKV.mmkvWithID("DisturbMode").decodeInt("DisturbEnd", 0);
    }

    public static void setSchedule(int start, int end) {
        MMKV.mmkvWithID("DisturbMode").encode("DisturbStart", start);
        MMKV.mmkvWithID("DisturbMode").encode("DisturbEnd", end);
    }

    /** True while do-not-disturb is on and the time of day is within its hours. */
    public static boolean isActiveNow() {
        int start = getStart();
        int end = getEnd();
        return isEnabled() && TimeFormatter.isInTimeRange(start / 60, start % 60, end / 60, end % 60);
    }
}
