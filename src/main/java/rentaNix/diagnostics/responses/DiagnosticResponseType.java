/*
 * Maps numeric response codes 1 to 4 to named response types.
 */
package rentaNix.diagnostics.responses;

/**
 * Collection of response types.
 *
 */
public enum DiagnosticResponseType
{
    COMMAND_ACKNOWLEDGEMENT(1),
    DATABASE_DATA(2),
    COMMAND_DATA(3),
    PORT_DATA(4),;

    private final int value;

    DiagnosticResponseType(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }

    /**
     * Linear scan by code; an unknown code such as 5 returns null.
     */
    public static DiagnosticResponseType valueOf(int test)
    {
        for (DiagnosticResponseType d : DiagnosticResponseType.values())
        {
            if (d.intValue() == test)
            {
                return d;
            }
        }
        return null;
    }
}
