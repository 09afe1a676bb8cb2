package store;

import com.qualetor.callblocker.bean.BlockCall;

import java.util.ArrayList;

import db.AppDatabase;

/** The block list: numbers (type 10001) and "begins with" prefixes (type 10002) to block. */
public class BlockCallStore extends BlockListStore {
    private static final BlockCallStore instance = new BlockCallStore();

    private BlockCallStore() {
        super(AppDatabase.BLOCK_LIST);
    }

    public static BlockCallStore getInstance() {
        return instance;
    }

    public boolean isBlocked(String number) {
        return contains(number);
    }

    /** The entries whose number ends with these digits (the number's last four). */
    public ArrayList<BlockCall> getByNumber(String lastDigits) {
        return AppDatabase.query(BlockCall.class, AppDatabase.BLOCK_LIST,
                "number LIKE '%' || ?", new String[]{lastDigits}, null);
    }

    public static void addBlockCall(BlockCall blockCall, SaveCallback callback) {
        instance.addAsync(blockCall, callback);
    }

    public static void removeBlock(String number, SaveCallback callback) {
        instance.removeAsync(number, callback);
    }

    public static void load(BlockCallCallback callback) {
        instance.loadAsync(callback);
    }
}
