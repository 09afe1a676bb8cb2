package app.calllog;

/** Called on the main thread once the calls are deleted. */
public interface DeleteCallback {
    void onDeleted();
}
