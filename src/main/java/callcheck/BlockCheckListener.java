package callcheck;

/** The answer of a CallBlockChecker check, on the main thread. */
public interface BlockCheckListener {
    void onResult(boolean block, boolean isContact);
}
