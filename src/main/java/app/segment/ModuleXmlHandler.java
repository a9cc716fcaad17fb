package app.segment;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Map;

/**
 * Reads the module list: {@code <modules><module name="..." required="true|false"/>...</modules>};
 * each named module goes into the map under its name, in file order.
 */
final class ModuleXmlHandler extends DefaultHandler {
    private final Map modules;

    ModuleXmlHandler(Map modules) {
        this.modules = modules;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName == null || localName.length() == 0 ? qName : localName;
        if ("module".equals(tag)) {
            String name = attributes.getValue("name");
            if (name != null && name.trim().length() != 0) {
                name = name.trim();
                modules.put(name, new FunctionalModule(name, "true".equalsIgnoreCase(attributes.getValue("required"))));
            }
        }
    }
}
