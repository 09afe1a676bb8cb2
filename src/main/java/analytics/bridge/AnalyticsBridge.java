/*
 * Connects a deferred analytics connector to two kinds of callers: those that log events and those
 * that register event listeners. Until the connector arrives, logging goes to the initial
 * EventLogger. While the NoOp registry is active, listeners are kept in a pending list. When
 * whenAvailable fires, onConnectorAvailable registers an AnalyticsListener on the connector,
 * copies the pending listeners into an EventBroadcaster and swaps the volatile sink and logger
 * fields under the object lock. The handles from getEventLogger and getEventListener read those
 * fields on every call, so they follow the swap.
 */
package analytics.bridge;

import events.AnalyticsEventListener;
import events.ListenerRegistry;
import events.NoOpListenerRegistry;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import connector.AnalyticsConnector;

import provider.DeferredProvider;
import provider.Provider;

import logging.Logger;

import eventlog.ConnectorWrapper;
import eventlog.DefaultEventLogger;
import eventlog.EventBroadcaster;
import eventlog.EventLogger;
import eventlog.ThrottledLogger;

/**
 * Bridges Firebase Analytics events to Crashlytics.
 */
public class AnalyticsBridge {
    private static final int CALLBACK_DELAY_MS = 500;
    /**
     * Origins tried in this order by registerListener; the first is also the "_o" value
     * AnalyticsListener uses to send an event to its clx listener.
     */
    private static final String ANALYTICS_ORIGIN = "clx";
    private static final String ANALYTICS_ORIGIN_FIREBASE_CRASH = "crash";
    private final DeferredProvider<AnalyticsConnector> connector;
    /**
     * Listeners registered while sink is still the NoOp registry; they are copied into the
     * broadcaster once the connector is available, and the list is only touched under the object
     * lock.
     */
    private final List<AnalyticsEventListener> pending;
    /**
     * Written under the lock in onConnectorAvailable but read without it in addListener's callers
     * and logEvent, hence volatile.
     */
    private volatile ListenerRegistry sink;
    private volatile EventLogger logger;

    /**
     * Starts with a no-op registry and a DefaultEventLogger, which stay in use until the connector
     * becomes available.
     */
    public AnalyticsBridge(@NonNull DeferredProvider<AnalyticsConnector> analyticsProvider) {
        this(analyticsProvider, new NoOpListenerRegistry(), new DefaultEventLogger());
    }

    /**
     * The type check and the registration happen under the same lock as the swap, so a listener is
     * either captured in pending before the copy or registered with the broadcaster after it,
     * never lost between the two.
     */
    private void addListener(AnalyticsEventListener listener) {
        synchronized (this){
            if (sink instanceof NoOpListenerRegistry) {
                pending.add(listener);
            }
            sink.register(listener);
        }
    }

    private void onConnectorAvailable(final Provider<AnalyticsConnector> bridgeProvider) {
        Logger.get().debug("AnalyticsConnector now available.");
        final AnalyticsConnector ac = bridgeProvider.get();
        final ConnectorWrapper wrapper = new ConnectorWrapper(ac);
        final AnalyticsListener listener = new AnalyticsListener();
        // If neither origin can be registered, the bridge keeps its initial state: sink remains
        // the NoOp registry and pending keeps collecting listeners.
        final AnalyticsConnector.ListenerHandle result = registerListener(ac, listener);
        if (result == null) {
            Logger.get().warn("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }

        Logger.get().debug("Registered Firebase Analytics listener.");
        final EventBroadcaster broadcaster = new EventBroadcaster();
        // The throttled logger writes through a ConnectorWrapper around the same connector, with
        // CALLBACK_DELAY_MS given in milliseconds.
        final ThrottledLogger throttledLogger =  new ThrottledLogger(wrapper, CALLBACK_DELAY_MS, TimeUnit.MILLISECONDS);
        // Between the registration above and these setters, incoming messages reach
        // AnalyticsListener with null targets and are dropped by its deliver.
        synchronized (this) {
            for (AnalyticsEventListener e : pending) {
                broadcaster.addListener(e);
            }
            listener.setDefaultListener(broadcaster);
            listener.setClxListener(throttledLogger);
            sink = broadcaster;
            logger = throttledLogger;
        }
    }

    /**
     * Returns the handle from the first origin the connector accepts, or null when both are
     * refused.
     */
    private static AnalyticsConnector.ListenerHandle registerListener(
            AnalyticsConnector connector, final AnalyticsListener listener) {
        AnalyticsConnector.ListenerHandle result =
                connector.addConnectorListener(ANALYTICS_ORIGIN, listener);

        if (result == null) {
            Logger.get().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            result = connector.addConnectorListener(ANALYTICS_ORIGIN_FIREBASE_CRASH, listener);
            if (result != null) {
                Logger.get()
                        .warn(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved"
                                        + " performance and compatibility with Crashlytics, please update to the latest"
                                        + " version.");
            }
        }

        return result;
    }

    @VisibleForTesting
    public AnalyticsBridge(
            @NonNull DeferredProvider<AnalyticsConnector> connector,
            @NonNull ListenerRegistry sink,
            @NonNull EventLogger initialLogger) {
        this.connector = connector;
        this.sink = sink;
        this.pending = new ArrayList<>();
        this.logger = initialLogger;
        // Subscribing last means every field is set before whenAvailable can invoke
        // onConnectorAvailable, which reads pending and sink.
        subscribeToConnector();
    }

    private void subscribeToConnector() {
        connector.whenAvailable(provider -> AnalyticsBridge.this.onConnectorAvailable(provider));
    }

    private void logEvent(String name, Bundle params) { logger.logEvent(name, params);}

    /**
     * Returns a method reference rather than the current logger, so a handle obtained before the
     * connector arrives still logs through the ThrottledLogger afterwards.
     */
    public EventLogger getEventLogger() {
        return AnalyticsBridge.this::logEvent;
    }

    /**
     * Same indirection for registration: each call goes through addListener, which chooses pending
     * or the broadcaster at that moment.
     */
    public ListenerRegistry getEventListener() {
        return AnalyticsBridge.this::addListener;
    }
}
