package provider;

/** A provider that may become available later; handlers run once it is. */
public interface DeferredProvider<T> {
    void whenAvailable(Handler<T> handler);

    interface Handler<T> {
        void handle(Provider<T> provider);
    }
}
