package preference;

import com.tencent.mmkv.MMKV;

public class ModePreference {

    /** Whether do-not-disturb is on. */
    public static boolean isEnabled() {
        return MMKV.mmkvWithID("DisturbMode").decodeBool("DisturbMode", false);
    }

    public static void setEnabled(boolean enabled) {
        MMKV.mmkvWithID("DisturbMode").encode("DisturbMode", enabled);
    }
}
