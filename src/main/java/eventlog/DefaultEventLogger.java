package eventlog;

import android.os.Bundle;


/** The logger used until analytics is available: events are dropped, and the log says so. */
public class DefaultEventLogger implements EventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        logging.Logger.get().debug("Analytics not available; dropped event " + name);
    }
}
