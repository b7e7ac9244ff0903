package enode.common.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unchecked exception carrying one or more ENodeErrorMessages.
 * getMessage() and toString() give the messages, one per line.
 */
public class ENodeRuntimeException extends RuntimeException
{
    private final ArrayList<ENodeErrorMessage> errorMessages;

    /**
     * @param message text of the single error message
     */
    public ENodeRuntimeException(String message)
    {
        this(new ENodeErrorMessage(message));
    }

    public ENodeRuntimeException(ENodeErrorMessage message)
    {
        this(new ArrayList<>(Collections.singletonList(message)));
    }

    public ENodeRuntimeException(ArrayList<ENodeErrorMessage> messages)
    {
        // The message given to the superclass is null because getMessage is overridden; the cause
        // is the first thrown of the messages, so stack traces show it.
        super(null, firstThrown(messages));
        // The list is copied, so later changes to the caller's list do not reach the exception;
        // null gives an empty list.
        this.errorMessages = (messages == null) ? new ArrayList<>() : new ArrayList<>(messages);
    }

    /**
     * @return the wrapped messages, never null
     */
    public ArrayList<ENodeErrorMessage> getErrorMessages()
    {
        // This is the exception's own list: changing it changes what getMessage returns.
        return errorMessages;
    }

    /**
     * @return the current texts of the wrapped messages, one per line
     */
    @Override
    public String getMessage()
    {
        return joinMessages(errorMessages);
    }

    @Override
    public String toString()
    {
        return getMessage();
    }

    /**
     * @return the messages' texts, one per line
     */
    static String joinMessages(List<ENodeErrorMessage> messages)
    {
        StringBuilder text = new StringBuilder();
        if (messages != null)
        {
            for (ENodeErrorMessage message : messages)
            {
                // A separator goes only between messages, so there is no trailing newline and no
                // messages give "".
                if (text.length() > 0)
                {
                    text.append('\n');
                }
                // A null message in the list is written as "null".
                text.append(message);
            }
        }
        return text.toString();
    }

    /**
     * @return the cause of the first message that has one, or null
     */
    static Throwable firstThrown(List<ENodeErrorMessage> messages)
    {
        if (messages != null)
        {
            for (ENodeErrorMessage message : messages)
            {
                // Null messages and messages without a cause are skipped.
                if (message != null && message.getThrown() != null)
                {
                    return message.getThrown();
                }
            }
        }
        return null;
    }
}
