package app.segment;

/**
 * An event applied to a row's view holder by a holder action.
 */
public class ViewEvent {
}
