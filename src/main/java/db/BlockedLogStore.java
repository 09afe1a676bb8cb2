package db;

import com.qualetor.callblocker.bean.BlockedCallLog;

import java.util.ArrayList;

/** The calls that the app blocked, each keyed by its call-log time. */
public class BlockedLogStore {
    private static final BlockedLogStore instance = new BlockedLogStore();

    public static BlockedLogStore getInstance() {
        return instance;
    }

    public void insert(BlockedCallLog log) {
        AppDatabase.get().insert(AppDatabase.BLOCKED_LOG, null, AppDatabase.values(log));
    }

    /** Every blocked call, newest first. */
    public ArrayList<BlockedCallLog> getAll() {
        return AppDatabase.query(BlockedCallLog.class, AppDatabase.BLOCKED_LOG, null, null, "date DESC");
    }

    /** The time of the oldest blocked call, or 0 when none is recorded. */
    public long getEarliestTime() {
        ArrayList<BlockedCallLog> logs = AppDatabase.query(BlockedCallLog.class, AppDatabase.BLOCKED_LOG,
                null, null, "date ASC LIMIT 1");
        return logs.isEmpty() ? 0 : logs.get(0).getDate();
    }

    /** The blocked call recorded at exactly this call-log time, or null. */
    public BlockedCallLog findByTime(long date) {
        ArrayList<BlockedCallLog> logs = AppDatabase.query(BlockedCallLog.class, AppDatabase.BLOCKED_LOG,
                "date = ?", new String[]{String.valueOf(date)}, null);
        return logs.isEmpty() ? null : logs.get(0);
    }
}
