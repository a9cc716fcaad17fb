package app.segment;

/** Runs when a delayed animation's delay is over: applies its start frame and fires the start callback. */
final class DelayedStart implements Runnable {
    private final WidgetAnimation owner;

    DelayedStart(WidgetAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.resetAnimationState();
    }
}
