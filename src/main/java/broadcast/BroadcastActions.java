package broadcast;

/**
 * The local broadcasts that keep lists in step: a screen that changes a list sends its action,
 * and the screens that show the list reload on it. Names in one group share one value.
 */
public class BroadcastActions {
    /** The block list changed. */
    public static final String BLOCK_LIST_CHANGED = "com.qualetor.callblocker.action.BLOCK_LIST_CHANGED";
    public static final String ACTION_BLOCK_CHANGED = BLOCK_LIST_CHANGED;
    public static final String ACTION_BLOCK_LIST_CHANGED = BLOCK_LIST_CHANGED;
    public static final String ACTION = BLOCK_LIST_CHANGED;

    /** The white list changed. */
    public static final String UPDATE_ACTION = "com.qualetor.callblocker.action.WHITE_LIST_CHANGED";

    /** The do-not-disturb allow list changed. */
    public static final String ACTION_REFRESH_WHITE_LIST = "com.qualetor.callblocker.action.DISTURB_LIST_CHANGED";
    public static final String ACTION_UPDATE = ACTION_REFRESH_WHITE_LIST;

    /** A blocked call was recorded in the call log. */
    public static final String ACTION_BLOCK_UPDATE = "com.qualetor.callblocker.action.BLOCKED_LOG_UPDATED";
    public static final String logUpdatedAction = ACTION_BLOCK_UPDATE;
}
