/*
 * Looks up the contact name on the shared thread pool, then hands the result to the callback on
 * the main thread.
 */
package contacts;

import android.os.Handler;
import android.os.Looper;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import calllog.CallLogHelper;

/** Looks a number's contact name up off the main thread. */
public class NumberQuery {

    public static void query(final String number, final NameQueryCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            String name = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), number);
            // The main looper lets the callback touch views, whatever name came back.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(name));
        });
    }
}
