package sync.kony.com.syncv2library.Android.Utils;

import java.util.Set;

import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;

/**
 * Checks on the values of a record against its metadata.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * True when every foreign key attribute is nullable and null (or absent) in the record, or when the
     * relationship gives no attributes: the record then references no parent.
     */
    public static boolean areAllForeignKeySourceObjectAttributeTypesNullableAndValuesNull(Set<ObjectAttribute> sourceAttributes,
                                                                                         SDKObjectRecord record) {
        if (sourceAttributes == null) {
            return true;
        }
        for (ObjectAttribute attribute : sourceAttributes) {
            if (!attribute.isNullable() || record.objectForKey(attribute.getName()) != null) {
                return false;
            }
        }
        return true;
    }
}
