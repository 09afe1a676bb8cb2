package contacts;

/** A number's contact name, on the main thread; null or empty for a stranger. */
public interface NameQueryCallback {
    void onResult(String name);
}
