package api;

/**
 * The server's answer to a correction or deletion, on the main thread: "1" on success, else another
 * code or null.
 */
public interface RectifyCallback {
    void onResult(String serverCode);
}
