package events;

/** Where analytics event listeners are registered. */
public interface ListenerRegistry {
    void register(AnalyticsEventListener listener);
}
