package enode.common.datapoint;

/**
 * Data type of a data point.
 * Each type has a binary object class code, used as the object class of the
 * point's ID and as the data type code of values sent by a device.
 * toString() gives the name shown to users ("Int16", "Int16U", ...).
 */
public enum ENodeDataPointDataType
{
    /**
     * Codes must stay unique, because fromBinary returns the first match. They form the object
     * class of point IDs and are sent by devices, so renumbering one changes existing IDs.
     */
    SINGLE_BIT("Single Bit", 1, 1, true, false),
    DOUBLE_BIT("Double Bit", 2, 2, true, false),
    SIGNED_8("Int8", 3, 8, true, true),
    UNSIGNED_8("Int8U", 4, 8, true, false),
    SIGNED_16("Int16", 5, 16, true, true),
    UNSIGNED_16("Int16U", 6, 16, true, false),
    SIGNED_32("Int32", 7, 32, true, true),
    UNSIGNED_32("Int32U", 8, 32, true, false),
    SIGNED_64("Int64", 9, 64, true, true),
    UNSIGNED_64("Int64U", 10, 64, true, false),
    /**
     * This is the only non-integer type, and it counts as signed.
     */
    FLOAT_32("Float32", 11, 32, false, true);

    private final String displayName;
    private final int binaryObjectClass;
    private final int sizeInBits;
    private final boolean integerType;
    private final boolean signed;

    private ENodeDataPointDataType(String displayName, int binaryObjectClass, int sizeInBits, boolean integerType, boolean signed)
    {
        this.displayName = displayName;
        this.binaryObjectClass = binaryObjectClass;
        this.sizeInBits = sizeInBits;
        this.integerType = integerType;
        this.signed = signed;
    }

    /**
     * @return width of a value of this type in bits (1, 2, 8, 16, 32 or 64)
     */
    public int getSizeInBits()
    {
        return sizeInBits;
    }

    /**
     * @return true for the bit and integer types, false for the float type
     */
    public boolean isIntegerType()
    {
        return integerType;
    }

    /**
     * @return true if values of this type carry a sign
     */
    public boolean isSigned()
    {
        return signed;
    }

    /**
     * @return the binary object class code of this type (1 to 0x10)
     */
    public int getBinaryObjectClass()
    {
        return binaryObjectClass;
    }

    /**
     * Type of a binary object class code; inverse of getBinaryObjectClass().
     * @param code binary object class code
     * @return the matching type, or null if no type has that code
     */
    public static ENodeDataPointDataType fromBinary(int code)
    {
        // The scan covers every constant. A code with no type, such as 0 or 12, gives null, and
        // the caller must handle that.
        for (ENodeDataPointDataType type : values())
        {
            if (type.binaryObjectClass == code)
            {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        // The display name differs from name(), so valueOf must be given name(), not this text.
        return displayName;
    }
}
