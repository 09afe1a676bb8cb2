/*
 * The single shared store bound to the WHITE_LIST table. The static save and load forward to
 * addAsync and loadAsync, which run on the thread pool and answer on the main thread.
 */
package store;

import com.qualetor.callblocker.bean.BlockCall;

import db.AppDatabase;

/** The white list: a number found here is never blocked. */
public class WhiteListStore extends BlockListStore {
    private static final WhiteListStore instance = new WhiteListStore();

    private WhiteListStore() {
        super(AppDatabase.WHITE_LIST);
    }

    /**
     * Through the instance, contains reads the table on the calling thread.
     */
    public static WhiteListStore getInstance() {
        return instance;
    }

    public static void save(BlockCall blockCall, SaveCallback callback) {
        instance.addAsync(blockCall, callback);
    }

    public static void load(BlockCallCallback callback) {
        instance.loadAsync(callback);
    }
}
