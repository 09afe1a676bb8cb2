package theme;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/** Looks a theme attribute up in the context's theme, with a fallback where the theme lacks it. */
public class ThemeUtils {

    /** The colour the attribute names, or the fallback colour resource's. */
    public static int getThemeColor(Context context, int attr, int fallbackColorRes) {
        try {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(attr, value, true)) {
                return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
            }
        } catch (RuntimeException e) {
            // A context without a theme yet (a field initialiser) takes the fallback.
        }
        return ContextCompat.getColor(context, fallbackColorRes);
    }

    /** The resource id the attribute names, or the fallback id. */
    public static int getThemeResource(Context context, int attr, int fallbackResId) {
        try {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
                return value.resourceId;
            }
        } catch (RuntimeException e) {
            // A context without a theme yet (a field initialiser) takes the fallback.
        }
        return fallbackResId;
    }
}
