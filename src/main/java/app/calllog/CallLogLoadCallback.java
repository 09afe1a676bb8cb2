package app.calllog;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;
import java.util.HashMap;

/** The stages of CallLogLoader's work, on the main thread. */
public interface CallLogLoadCallback {
    /**
     * The rows once read, and again once cached caller IDs are applied; counts are keyed by tempId.
     */
    void onDataLoaded(ArrayList<CallLogBean> result, HashMap<String, Integer> counts);

    /** The rows after the online lookup. */
    void onLoadFinished(ArrayList<CallLogBean> result);
}
