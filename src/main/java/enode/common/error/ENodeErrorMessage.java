package enode.common.error;

/**
 * An error reported to the user: a type, a message text and an optional cause.
 * toString() gives the text shown to the user.
 */
public class ENodeErrorMessage
{
    private final ENodeErrorMessageType type;
    private String message;
    private final Throwable thrown;

    public ENodeErrorMessage(String message)
    {
        this(ENodeErrorMessageType.ERROR, message, null);
    }

    /**
     * @param message text; may be empty, the cause then gives the text
     * @param thrown cause
     */
    public ENodeErrorMessage(String message, Throwable thrown)
    {
        this(ENodeErrorMessageType.ERROR, message, thrown);
    }

    public ENodeErrorMessage(ENodeErrorMessageType type)
    {
        this(type, null, null);
    }

    public ENodeErrorMessage(ENodeErrorMessageType type, String message)
    {
        this(type, message, null);
    }

    public ENodeErrorMessage(ENodeErrorMessageType type, String message, Throwable thrown)
    {
        // A null type becomes ERROR and a null message becomes "", so toString never meets null
        // here.
        this.type = (type == null) ? ENodeErrorMessageType.ERROR : type;
        this.message = (message == null) ? "" : message;
        this.thrown = thrown;
    }

    /**
     * @return the cause, or null
     */
    public Throwable getThrown()
    {
        return thrown;
    }

    /**
     * @param prefix text to put in front of the message (e.g. the module's tree location)
     */
    public void prependToMessage(String prefix)
    {
        // A null prefix is added as the text "null".
        message = prefix + message;
    }

    /**
     * @return the message, followed by the cause's message; "Interrupted" in
     * front for an INTERRUPTED message; the type's name if there is no text
     */
    @Override
    public String toString()
    {
        // The text is trimmed, so a message of only whitespace counts as empty.
        StringBuilder text = new StringBuilder(message.trim());
        if (thrown != null)
        {
            String cause = thrown.getLocalizedMessage();
            // A cause with a blank message is shown by its class's simple name.
            if (cause == null || cause.trim().isEmpty())
            {
                cause = thrown.getClass().getSimpleName();
            }
            if (text.length() > 0)
            {
                text.append(": ");
            }
            text.append(cause);
        }
        // This test comes after the cause is added, so a message with only a cause still shows the
        // cause text.
        if (text.length() == 0)
        {
            return type.toString();
        }
        // The prefix is added only when there is text; an empty INTERRUPTED message already
        // returned the type's text above.
        if (type == ENodeErrorMessageType.INTERRUPTED)
        {
            text.insert(0, type + ": ");
        }
        return text.toString();
    }
}
