/*
 * Deletes from the call log every row whose number and call type both match, on the shared thread
 * pool, then calls back on the main thread.
 */
package app.calllog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.qualetor.callblocker.utils.SimUtils;
import com.qualetor.callblocker.utils.ThreadPoolManager;

/** Deletes a number's calls of one type from the phone's call log. */
public class CallLogDeleter {

    public static void delete(Context context, String number, int callLogType, DeleteCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            try {
                // Number and type are bound as selection arguments, the type as its decimal
                // string, so the number's characters never become part of the query text.
                context.getContentResolver().delete(SimUtils.getCallLogUri(),
                        CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.TYPE + " = ?",
                        new String[]{number, String.valueOf(callLogType)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted to the main looper so the callback may touch views; it runs even when the
            // delete threw, since the exception is only printed.
            new Handler(Looper.getMainLooper()).post(callback::onDeleted);
        });
    }
}
