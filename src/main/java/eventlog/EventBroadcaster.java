/*
 * Fans each analytics event out to the listeners added through register or addListener. Listeners
 * are called in the order they were added.
 */
package eventlog;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import events.AnalyticsEventListener;
import events.ListenerRegistry;

/** Passes each analytics event on to every registered listener. */
public class EventBroadcaster implements ListenerRegistry, EventListener {
    /**
     * The copy-on-write list lets onEvent iterate while another thread registers. Each loop sees a
     * snapshot, so a listener added mid-broadcast gets only later events.
     */
    private final List<AnalyticsEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(AnalyticsEventListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per event.
        listeners.add(listener);
    }

    @Override
    public void register(AnalyticsEventListener listener) {
        addListener(listener);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (AnalyticsEventListener listener : listeners) {
            listener.onAnalyticsEvent(name, params);
        }
    }
}
