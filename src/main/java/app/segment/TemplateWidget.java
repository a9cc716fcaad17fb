package app.segment;

/**
 * Marks a row widget made from a script template; its copies are prepared by ArgUtils.prepareTemplate.
 */
public interface TemplateWidget {
}
