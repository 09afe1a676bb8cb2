package animation;

/** Called when a ViewAnimation ends. */
public interface AnimationStopListener {
    void onStop();
}
