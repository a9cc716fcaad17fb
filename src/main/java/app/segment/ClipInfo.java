package app.segment;

/** The clipping a FlexLayout is given with setClipInfo; kept for the host. */
public class ClipInfo {
}
