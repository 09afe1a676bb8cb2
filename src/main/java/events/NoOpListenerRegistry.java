package events;

/** The registry used until analytics is available: it keeps no listener. */
public class NoOpListenerRegistry implements ListenerRegistry {
    @Override
    public void register(AnalyticsEventListener listener) {
    }
}
