package broadcast;

/**
 * The local broadcasts that keep lists in step: a screen that changes a list sends its action,
 * and the screens that show the list reload on it.
 */
public class BroadcastActions {
    /** The block list changed. */
    public static final String ACTION_BLOCK_LIST_CHANGED = "com.qualetor.callblocker.action.BLOCK_LIST_CHANGED";

    /** The white list changed. */
    public static final String ACTION_WHITE_LIST_CHANGED = "com.qualetor.callblocker.action.WHITE_LIST_CHANGED";

    /** The do-not-disturb allow list changed. */
    public static final String ACTION_DISTURB_LIST_CHANGED = "com.qualetor.callblocker.action.DISTURB_LIST_CHANGED";

    /** A blocked call was recorded in the call log. */
    public static final String ACTION_BLOCKED_LOG_UPDATED = "com.qualetor.callblocker.action.BLOCKED_LOG_UPDATED";
}
