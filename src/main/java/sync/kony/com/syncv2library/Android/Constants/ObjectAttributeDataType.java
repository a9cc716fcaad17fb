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
     * Case-insensitive; "binary" gives BLOB, so binary attributes are stored as blobs. Unknown names give TEXT.
     */
    public static ObjectAttributeDataType dataTypeFromString(String dataType) {
        if (dataType == null) {
            return TEXT;
        }
        String upperCaseName = dataType.trim().toUpperCase();
        if (upperCaseName.equals(BINARY.name())) {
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
