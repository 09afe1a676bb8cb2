package store;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import java.util.ArrayList;

import db.AppDatabase;

/**
 * One list of numbers in its own table: the block list, the white list or the do-not-disturb
 * allow list. Reads and writes run on the thread pool and answer on the main thread.
 */
public class BlockListStore {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String table;

    protected BlockListStore(String table) {
        this.table = table;
    }

    /** Every entry, newest first. */
    public ArrayList<BlockCall> getAll() {
        return AppDatabase.query(BlockCall.class, table, null, null, "time DESC, _id DESC");
    }

    /** True when an entry is the same phone number. */
    public boolean contains(String number) {
        if (number == null) return false;
        for (BlockCall entry : getAll()) {
            if (PhoneNumberUtils.compare(entry.getNumber(), number)) return true;
        }
        return false;
    }

    public void addAsync(final BlockCall blockCall, final SaveCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            long id = AppDatabase.get().insert(table, null, AppDatabase.values(blockCall));
            post(() -> callback.onSaved(id != -1));
        });
    }

    public void removeAsync(final String number, final SaveCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            int rows = AppDatabase.get().delete(table, "number = ?", new String[]{number});
            post(() -> callback.onSaved(rows > 0));
        });
    }

    public void loadAsync(final BlockCallCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            ArrayList<BlockCall> all = getAll();
            post(() -> callback.onLoaded(all));
        });
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
