package storage;

import com.qualetor.callblocker.bean.BlockCall;

import db.AppDatabase;
import store.BlockCallCallback;
import store.BlockListStore;
import store.SaveCallback;

/** The do-not-disturb allow list: while do-not-disturb is on, only these numbers ring. */
public class BlockCallSaver extends BlockListStore {
    private static final BlockCallSaver instance = new BlockCallSaver();

    private BlockCallSaver() {
        super(AppDatabase.DISTURB_LIST);
    }

    public static BlockCallSaver getInstance() {
        return instance;
    }

    public static void save(BlockCall blockCall, SaveCallback callback) {
        instance.addAsync(blockCall, callback);
    }

    public static void fetchBlockCalls(BlockCallCallback callback) {
        instance.loadAsync(callback);
    }
}
