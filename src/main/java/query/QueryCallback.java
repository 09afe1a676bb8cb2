package query;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

/** The rows a query found, on the main thread; null when the query failed. */
public interface QueryCallback {
    void onQueryComplete(ArrayList<CallLogBean> result);
}
