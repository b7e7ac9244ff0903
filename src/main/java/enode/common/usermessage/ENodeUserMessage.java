package enode.common.usermessage;

/**
 * Simple user message with fixed text.
 */
public class ENodeUserMessage implements IENodeUserMessage
{
    /**
     * equals is not overridden, so the handler's duplicate check compares instances: two messages
     * with the same text are both kept.
     */
    private final String message;
    private final boolean warning;

    /**
     * @param message message text
     * @param isWarning true if the message is a warning
     */
    public ENodeUserMessage(String message, boolean isWarning)
    {
        this.message = message;
        this.warning = isWarning;
    }

    @Override
    public String getUserMessage()
    {
        return message;
    }

    @Override
    public boolean isWarning()
    {
        return warning;
    }

    /**
     * Lets a list or renderer that calls toString show the message text.
     */
    @Override
    public String toString()
    {
        return message;
    }
}
