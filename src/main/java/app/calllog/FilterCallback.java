package app.calllog;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

/** The filtered rows, on the main thread; null when nothing matches. */
public interface FilterCallback {
    void onFiltered(ArrayList<CallLogBean> result);
}
