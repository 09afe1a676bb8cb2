package store;

/** The result of adding or removing a list entry, on the main thread. */
public interface SaveCallback {
    void onSaved(boolean success);
}
