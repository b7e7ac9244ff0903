package enode.common.error;

/**
 * Kind of an ENodeErrorMessage.
 */
public enum ENodeErrorMessageType
{
    /** Something failed */
    ERROR("Error"),
    /** A task was interrupted or cancelled */
    INTERRUPTED("Interrupted");

    private final String displayName;

    private ENodeErrorMessageType(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public String toString()
    {
        // Prints the display name ("Error", "Interrupted"), not the constant name, when a message
        // is written out.
        return displayName;
    }
}
