/*
 * Receives one CallLogBean result, which may be null.
 */
package app.lookup;

import com.qualetor.callblocker.bean.CallLogBean;

public interface CallLogCallback {
    public void onResult(CallLogBean callLogBean);
}
