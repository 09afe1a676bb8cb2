package connector;

import android.os.Bundle;

/** The analytics SDK's connector, handed in by whoever builds the bridge. */
public interface AnalyticsConnector {
    /** Registers the listener for events of this origin; null when one is already registered. */
    ListenerHandle addConnectorListener(String origin, AnalyticsConnectorListener listener);

    /** Logs an event under this origin. */
    void logEvent(String origin, String name, Bundle params);

    interface ListenerHandle {
        void unregister();
    }

    interface AnalyticsConnectorListener {
        void onMessage(int id, Bundle extras);
    }
}
