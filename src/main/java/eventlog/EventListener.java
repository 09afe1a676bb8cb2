package eventlog;

import android.os.Bundle;

/** Receives an analytics event. */
public interface EventListener {
    void onEvent(String name, Bundle params);
}
