package app.calllog;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

/** The list with the rows on screen brought up to date, on the main thread. */
public interface SlidingLoadCallback {
    void onLoaded(ArrayList<CallLogBean> result);
}
