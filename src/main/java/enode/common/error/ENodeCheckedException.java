package enode.common.error;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Checked exception carrying one or more ENodeErrorMessages.
 * getMessage() and toString() give the messages, one per line.
 */
public class ENodeCheckedException extends Exception
{
    private final ArrayList<ENodeErrorMessage> errorMessages;

    public ENodeCheckedException(ENodeErrorMessage message)
    {
        // The list is copied by the other constructor anyway, so it can be mutable.
        this(new ArrayList<>(Collections.singletonList(message)));
    }

    public ENodeCheckedException(ArrayList<ENodeErrorMessage> messages)
    {
        // No fixed text is stored, because getMessage builds the text from the messages on each
        // call.
        super(null, ENodeRuntimeException.firstThrown(messages));
        // Copying means later changes to the caller's list do not reach this exception; null
        // becomes an empty list.
        this.errorMessages = (messages == null) ? new ArrayList<>() : new ArrayList<>(messages);
    }

    /**
     * @return the wrapped messages, never null
     */
    public ArrayList<ENodeErrorMessage> getErrorMessages()
    {
        return errorMessages;
    }

    /**
     * @return the current texts of the wrapped messages, one per line
     */
    @Override
    public String getMessage()
    {
        // The texts are read on each call, so prependToMessage calls made after construction still
        // show.
        return ENodeRuntimeException.joinMessages(errorMessages);
    }

    @Override
    public String toString()
    {
        return getMessage();
    }
}
