/*
 * Exposes an animation's start and end times as long values.
 */
package app.segment;

public interface TimedAnimation {
   long getStartTime();

   long getEndTime();
}
