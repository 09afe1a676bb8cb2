/*
 * Single-method callback through which CallLogLoader delivers loaded entries, possibly null.
 */
package app.hangup;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

public interface CallLogCallback {
    void onCallLogsLoaded(ArrayList<CallLogBean> callLogBeans);
}
