/*
 * The single shared store over the DISTURB_LIST table. save and fetchBlockCalls forward to the
 * inherited async methods, so results reach the callback on the main thread.
 */
package store;

import com.qualetor.callblocker.bean.BlockCall;

import db.AppDatabase;

/** The do-not-disturb allow list: while do-not-disturb is on, only these numbers ring. */
public class DisturbListStore extends BlockListStore {
    private static final DisturbListStore instance = new DisturbListStore();

    /**
     * The constructor is private, so only the one instance exists.
     */
    private DisturbListStore() {
        super(AppDatabase.DISTURB_LIST);
    }

    public static DisturbListStore getInstance() {
        return instance;
    }

    public static void save(BlockCall blockCall, SaveCallback callback) {
        instance.addAsync(blockCall, callback);
    }

    public static void fetchBlockCalls(BlockCallCallback callback) {
        instance.loadAsync(callback);
    }
}
