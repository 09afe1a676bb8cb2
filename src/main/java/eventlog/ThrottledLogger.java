package eventlog;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * Logs an event through the wrapper, then waits (up to the timeout) until the connector echoes
 * it back through onEvent, so events go out one at a time.
 */
public class ThrottledLogger implements EventLogger, EventListener {
    private final ConnectorWrapper wrapper;
    private final int timeout;
    private final TimeUnit unit;
    private final Object lock = new Object();
    private CountDownLatch echo;

    public ThrottledLogger(ConnectorWrapper wrapper, int timeout, TimeUnit unit) {
        this.wrapper = wrapper;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        synchronized (lock) {
            echo = new CountDownLatch(1);
            wrapper.logEvent(name, params);
            try {
                if (!echo.await(timeout, unit)) {
                    Logger.get().debug("Timed out waiting for the echo of " + name);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            echo = null;
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        CountDownLatch latch = echo;
        if (latch != null) latch.countDown();
    }
}
