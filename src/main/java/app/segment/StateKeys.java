package app.segment;

/** Keys of the state a flex container reports to its ActionData. */
public final class StateKeys {
    public static final String WIDTH = "contentWidth";
    public static final String HEIGHT = "contentHeight";

    private StateKeys() {
    }
}
