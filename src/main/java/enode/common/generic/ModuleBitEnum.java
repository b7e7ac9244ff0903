package enode.common.generic;

/**
 * The protocols a device can support, each with its bit in the number a device
 * reports in its {@code model.txt} (bit set = protocol supported). The name of
 * each protocol (toString) contains the name of its protocol module, or
 * "101"/"103"/"104", and its side: "Client"/"Server" for protocols on an
 * Ethernet port, "Master"/"Slave" for protocols on a serial port.
 * <p>
 * {@link #BIT_MAX} stands for "no protocol bit" (e.g. for a module that is not a
 * protocol); its offset lies past the 20 bits (0..19) a device reports.
 */
public enum ModuleBitEnum
{
    /**
     * These offsets are read against the mask devices report, so changing one makes devices report
     * the wrong protocols. For example, a mask of 0x81 (bits 0 and 7) means Modbus TCP Client and
     * IEC 60870-5-104 Server.
     */
    MODBUS_TCP_CLIENT(0, "Modbus TCP Client"),
    MODBUS_TCP_SERVER(1, "Modbus TCP Server"),
    MODBUS_RTU_MASTER(2, "Modbus RTU Master"),
    MODBUS_RTU_SLAVE(3, "Modbus RTU Slave"),
    IEC101_MASTER(4, "IEC 60870-5-101 Master"),
    IEC101_SLAVE(5, "IEC 60870-5-101 Slave"),
    IEC104_CLIENT(6, "IEC 60870-5-104 Client"),
    IEC104_SERVER(7, "IEC 60870-5-104 Server"),
    IEC103_MASTER(8, "IEC 60870-5-103 Master"),
    IEC103_SLAVE(9, "IEC 60870-5-103 Slave"),
    IEC61850_CLIENT(10, "IEC 61850 Client"),
    IEC61850_SERVER(11, "IEC 61850 Server"),
    DNP3_TCP_CLIENT(12, "DNP3 TCP Client"),
    DNP3_TCP_SERVER(13, "DNP3 TCP Server"),
    DNP3_SERIAL_MASTER(14, "DNP3 Serial Master"),
    DNP3_SERIAL_SLAVE(15, "DNP3 Serial Slave"),
    PROFIBUS_MASTER(16, "Profibus Master"),
    PROFIBUS_SLAVE(17, "Profibus Slave"),
    /**
     * bitToModule skips this constant, so bits 18, 19 and 20 all give null.
     */
    BIT_MAX(20, "No protocol");

    /** The bit of the protocol in the mask a device reports. */
    public final int bit_offset;

    private final String displayName;

    private ModuleBitEnum(int bitOffset, String displayName)
    {
        this.bit_offset = bitOffset;
        this.displayName = displayName;
    }

    /**
     * The protocol whose bit is bit, or null if no protocol has that bit.
     */
    public static ModuleBitEnum bitToModule(int bit)
    {
        for (ModuleBitEnum module : values())
        {
            // BIT_MAX is excluded here so that "no protocol" can never be returned for a reported
            // bit.
            if (module != BIT_MAX && module.bit_offset == bit)
            {
                return module;
            }
        }
        return null;
    }

    /**
     * The name of the protocol shown to the user, e.g. "Modbus TCP Client".
     */
    @Override
    public String toString()
    {
        return displayName;
    }
}
