/*
 * Single query reporting whether an implementer is ready.
 */
package app.segment;

public interface Stateful {
   boolean isReady();
}
