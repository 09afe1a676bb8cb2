package blacklist;

import com.qualetor.callblocker.bean.BlockCall;

import db.AppDatabase;
import store.BlockCallCallback;
import store.BlockListStore;
import store.SaveCallback;

/** The white list: a number found here is never blocked. */
public class BlackListStore extends BlockListStore {
    private static final BlackListStore instance = new BlackListStore();

    private BlackListStore() {
        super(AppDatabase.WHITE_LIST);
    }

    public static BlackListStore getInstance() {
        return instance;
    }

    public static void save(BlockCall blockCall, SaveCallback callback) {
        instance.addAsync(blockCall, callback);
    }

    public static void load(BlockCallCallback callback) {
        instance.loadAsync(callback);
    }
}
