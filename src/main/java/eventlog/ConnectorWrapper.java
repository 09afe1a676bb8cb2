package eventlog;

import android.os.Bundle;

import connector.AnalyticsConnector;

/** Logs events to the analytics connector under the bridge's own origin. */
public class ConnectorWrapper implements EventLogger {
    static final String ORIGIN = "clx";
    private final AnalyticsConnector connector;

    public ConnectorWrapper(AnalyticsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        connector.logEvent(ORIGIN, name, params);
    }
}
