/*
 * Receives connector messages, takes the event name and parameter bundle out of the extras, and
 * routes each event to one of two EventListeners that AnalyticsBridge sets later; events arriving
 * before a target is set are dropped.
 */
package analytics.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Locale;

import connector.AnalyticsConnector;

import logging.Logger;

import eventlog.EventListener;

class AnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private EventListener clxListener;
    private EventListener defaultListener;

    private void routeEvent(String eventName, Bundle params) {
        // Events whose "_o" parameter equals "clx" go to the clx listener; any other value, or
        // none, goes to the default listener.
        deliver("clx".equals(params.getString("_o")) ? this.clxListener : this.defaultListener, eventName, params);
    }

    @Override
    public void onMessage(int eventId, @Nullable Bundle extras) {
        Logger.get().info(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", eventId, extras));
        if (extras == null) {
            return;
        }
        String eventName = extras.getString("name");
        if (eventName != null) {
            Bundle params = extras.getBundle("params");
            // A missing params bundle becomes an empty one so routeEvent can read "_o" without a
            // null check; the empty bundle then routes to the default listener.
            if (params == null) {
                params = new Bundle();
            }
            this.routeEvent(eventName, params);
        }
    }

    private static void deliver(@Nullable EventListener listener, String eventName, Bundle params) {
        if (listener == null) {
            return;
        }
        listener.onEvent(eventName, params);
    }

    public void setDefaultListener(EventListener defaultListener) {
        this.defaultListener = defaultListener;
    }

    public void setClxListener(EventListener clxListener) {
        this.clxListener = clxListener;
    }
}
