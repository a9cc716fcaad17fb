package sync.kony.com.syncv2library.Android.Constants;

/**
 * Data type of an object attribute; the name is also the column type in the generated DDL.
 */
public enum ObjectAttributeDataType {
    INTEGER,
    NUMBER,
    NUMERIC,
    REAL,
    BOOLEAN,
    TEXT,
    STRING,
    DATE,
    BLOB,
    BINARY;

    /**
     * Case-insensitive. The metadata's "string", "number" and "binary" give the column types TEXT, NUMERIC and
     * BLOB, the types that prepared statements bind and that mark binary attributes. Unknown names give TEXT.
     */
    public static ObjectAttributeDataType dataTypeFromString(String dataType) {
        if (dataType == null) {
            return TEXT;
        }
        String upperCaseName = dataType.trim().toUpperCase();
        if (upperCaseName.equals(STRING.name())) {
            return TEXT;
        } else if (upperCaseName.equals(NUMBER.name())) {
            return NUMERIC;
        } else if (upperCaseName.equals(BINARY.name())) {
            return BLOB;
        }
        for (ObjectAttributeDataType type : values()) {
            if (type.name().equals(upperCaseName)) {
                return type;
            }
        }
        return TEXT;
    }
}
