/*
 * Keeps search history in the SEARCH_HISTORY table through AppDatabase. save appends a row,
 * loadAll reads the rows back and clear empties the table.
 */
package historystore;

import com.qualetor.callblocker.bean.SearchHistory;

import java.util.ArrayList;

import db.AppDatabase;

/** The numbers found on the search screen, newest first. */
public class HistoryStore {
    private static final HistoryStore instance = new HistoryStore();

    public static HistoryStore getInstance() {
        return instance;
    }

    public void save(SearchHistory history) {
        AppDatabase.get().insert(AppDatabase.SEARCH_HISTORY, null, AppDatabase.values(history));
    }

    public ArrayList<SearchHistory> loadAll() {
        // Rows with equal time fall back to _id, so the later insert comes first.
        return AppDatabase.query(SearchHistory.class, AppDatabase.SEARCH_HISTORY, null, null, "time DESC, _id DESC");
    }

    public void clear() {
        // A null where clause deletes every row.
        AppDatabase.get().delete(AppDatabase.SEARCH_HISTORY, null, null);
    }
}
