/*
 * Sends the bridge's messages to Android's log at debug, info or warn level, all under one tag
 * through one shared instance.
 */
package logging;

import android.util.Log;

/** The analytics bridge's log, under the tag "AnalyticsBridge". */
public class Logger {
    private static final Logger instance = new Logger();
    private static final String TAG = "AnalyticsBridge";

    public static Logger get() {
        return instance;
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }
}
