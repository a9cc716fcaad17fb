package app.segment;

/** Posted when an animation ends: lays the view out with its final state. */
final class AnimationEndTask implements Runnable {
    private final AnimationCallbacks callbacks;

    AnimationEndTask(AnimationCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        if (callbacks.owner.view != null) {
            callbacks.owner.view.requestLayout();
        }
    }
}
