package app.segment;

/**
 * Marks an object that supplies a widget's data.
 */
public interface DataSource {
}
