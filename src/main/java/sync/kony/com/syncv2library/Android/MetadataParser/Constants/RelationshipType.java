package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Type of a relationship between two objects. OneToMany: the source is the parent; ManyToOne: the target is.
 */
public enum RelationshipType {
    OneToMany,
    ManyToOne,
    OneToOne;

    /**
     * Case and spaces are ignored ("One To Many" gives OneToMany); anything else raises 2346.
     */
    public static RelationshipType lookup(String typeName) throws OfflineObjectsException {
        String compactName = typeName == null ? "" : typeName.replace(" ", "");
        for (RelationshipType type : values()) {
            if (type.name().equalsIgnoreCase(compactName)) {
                return type;
            }
        }
        throw new OfflineObjectsException(2346, "OfflineObjectsError",
                "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
    }
}
