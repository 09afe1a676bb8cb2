package store;

import com.qualetor.callblocker.bean.BlockCall;

import java.util.ArrayList;

/** A list's entries, newest first, on the main thread. */
public interface BlockCallCallback {
    void onLoaded(ArrayList<BlockCall> blockCalls);
}
