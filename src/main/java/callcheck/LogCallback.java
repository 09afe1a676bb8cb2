/*
 * Receives the recorded blocked call, or null when none was read.
 */
package callcheck;

import com.qualetor.callblocker.bean.BlockedCallLog;

public interface LogCallback {
    void deliver(BlockedCallLog log);
}
