package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashSet;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;

/**
 * A relationship declared on the source object towards the target object. Attributes pair by position:
 * the n-th source attribute relates to the n-th target attribute.
 */
public class Relationship {

    private final RelationshipType type;

    private final ObjectMetadata sourceObject;

    private final ObjectMetadata targetObject;

    private final LinkedHashSet<ObjectAttribute> sourceAttributes;

    private final LinkedHashSet<ObjectAttribute> targetAttributes;

    private final boolean cascade;

    public Relationship(RelationshipType type, ObjectMetadata sourceObject, ObjectMetadata targetObject,
                        LinkedHashSet<ObjectAttribute> sourceAttributes, LinkedHashSet<ObjectAttribute> targetAttributes,
                        boolean cascade) {
        this.type = type;
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
        this.sourceAttributes = sourceAttributes;
        this.targetAttributes = targetAttributes;
        this.cascade = cascade;
    }

    public RelationshipType getType() {
        return type;
    }

    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    public LinkedHashSet<ObjectAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public LinkedHashSet<ObjectAttribute> getTargetAttributes() {
        return targetAttributes;
    }

    /**
     * True when deleting a parent record also deletes its child records.
     */
    public boolean shouldCascade() {
        return cascade;
    }
}
