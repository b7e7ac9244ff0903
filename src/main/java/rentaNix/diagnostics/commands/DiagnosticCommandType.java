package rentaNix.diagnostics.commands;

/**
 * A list of diagnostic commands.
 *
 */
public enum DiagnosticCommandType
{
    /**
     * Codes are explicit and not contiguous, so use intValue() and never ordinal().
     */
    DATABASE_COMMAND(1),
    PORT_MONITORING(12),
    REBOOT(13),
    DISCONNECT(17),
    CLOSE(18),;

    private final int value;

    DiagnosticCommandType(int value)
    {
        this.value = value;
    }

    /**
     * Retrieves integer value associated with the DiagnosticCommandType
     * @return associated integer value.
     */
    public int intValue()
    {
        return value;
    }
}
