/*
 * Receives history converted to CallLogBeans; the list is null when loading failed.
 */
package app.lookup;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

public interface CallLogsListener {
    public void onCallLogsLoaded(ArrayList<CallLogBean> callLogBeans);
}
