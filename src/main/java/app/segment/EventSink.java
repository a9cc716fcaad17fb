/*
 * Receives named events, such as the scroll events from ScrollStateListener.
 */
package app.segment;

public interface EventSink {

    public void onEvent(String eventName);

}
