/*
 * Runs the call-log tab's filters on the shared thread pool and hands each result to the main
 * thread through one static Handler. filter works on a snapshot of the caller's list; query turns
 * BlockedLogStore records into rows first, and both pass their rows through
 * CallLogHelper.filterCallLogs.
 */
package app.calllog;

import android.os.Handler;
import android.os.Looper;

import com.qualetor.callblocker.bean.BlockedCallLog;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Date;

import calllog.CallLogHelper;
import db.BlockedLogStore;

/** The call-log tab's filters, run off the main thread. */
public class CallLogFilter {
    /**
     * Bound to the main looper, so every callback.onFiltered runs where views may be changed.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The rows of one call type (1 incoming, 2 outgoing, 3 missed, 4 blocked) under date headers.
     */
    public static void filter(ArrayList<CallLogBean> callLogs, int filterType, FilterCallback callback) {
        // The copy is taken on the calling thread, so later edits to the caller's list do not
        // reach the worker; a null list stays null.
        final ArrayList<CallLogBean> rows = callLogs == null ? null : new ArrayList<>(callLogs);
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            ArrayList<CallLogBean> result = CallLogHelper.filterCallLogs(rows, filterType);
            mainHandler.post(() -> callback.onFiltered(result));
        });
    }

    /** Every call the app has recorded as blocked, under date headers. */
    public static void query(FilterCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            ArrayList<CallLogBean> rows = new ArrayList<>();
            for (BlockedCallLog log : BlockedLogStore.getInstance().getAll()) {
                CallLogBean bean = new CallLogBean();
                bean.setNumber(log.getNumber());
                bean.setName(log.getName());
                // Block method 0 gives row type 1000 and any other method gives 1001, while the
                // record's own call type goes into systeme_type.
                bean.setType(log.getMethod() == 0 ? 1000 : 1001);
                bean.setSysteme_type(log.getType());
                // The stored long is read as epoch milliseconds, which the helper uses to place
                // the row under a date header.
                bean.setBefor_date(new Date(log.getDate()));
                rows.add(bean);
            }
            // Filter type 4 is the blocked-calls filter, so these rows are grouped the same way as
            // a blocked filter from filter().
            ArrayList<CallLogBean> result = CallLogHelper.filterCallLogs(rows, 4);
            mainHandler.post(() -> callback.onFiltered(result));
        });
    }
}
