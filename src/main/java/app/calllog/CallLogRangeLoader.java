package app.calllog;

import android.os.Handler;
import android.os.Looper;

import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import java.util.ArrayList;

/** Brings the rows on screen up to date with the caller IDs cached since the list was loaded. */
public class CallLogRangeLoader {

    public static void load(int first, int last, ArrayList<CallLogBean> callLogs, SlidingLoadCallback callback) {
        if (callLogs == null || callLogs.isEmpty()) return;
        final int from = Math.max(0, Math.min(first, last));
        final int to = Math.min(callLogs.size() - 1, Math.max(first, last));
        final ArrayList<CallLogBean> visible = new ArrayList<>(callLogs.subList(from, to + 1));
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            CallLogLoader.applySearchResults(visible);
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(callLogs));
        });
    }
}
