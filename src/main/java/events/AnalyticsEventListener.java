package events;

import android.os.Bundle;

/** Receives the analytics events that the bridge passes on. */
public interface AnalyticsEventListener {
    void onAnalyticsEvent(String name, Bundle params);
}
