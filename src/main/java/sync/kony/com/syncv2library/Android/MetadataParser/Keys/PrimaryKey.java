/*
 * Holds an object's primary key as an ordered list of column names plus the attributes found for
 * those names in the attribute map given at construction.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Keys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;

/**
 * Primary key of an object: its column names, in metadata order, and their attributes.
 */
public class PrimaryKey {

    private final List<String> primaryKeyNamesList;

    private final LinkedHashSet<ObjectAttribute> primaryKeyAttributeSet;

    public PrimaryKey(List<String> keyNames, LinkedHashMap<String, ObjectAttribute> attributes) {
        // The names are copied, so later changes to the caller's list do not alter the key; a null
        // keyNames throws here.
        primaryKeyNamesList = new ArrayList<String>(keyNames);
        primaryKeyAttributeSet = new LinkedHashSet<ObjectAttribute>(8);
        for (String keyName : keyNames) {
            ObjectAttribute attribute = attributes.get(keyName);
            // A name with no matching attribute is skipped, so the attribute set can hold fewer
            // entries than the names list.
            if (attribute != null) {
                primaryKeyAttributeSet.add(attribute);
            }
        }
    }

    public List<String> getPrimaryKeyNamesList() {
        return primaryKeyNamesList;
    }

    public Collection<ObjectAttribute> getPrimaryKeyAttributeSet() {
        // Returns the internal set itself, in key-name order, not a copy.
        return primaryKeyAttributeSet;
    }
}
