package enode.common.usermessage;

/**
 * A message shown to the user beside a tree node.
 */
public interface IENodeUserMessage
{
    /**
     * @return message text
     */
    String getUserMessage();

    /**
     * @return true if the message is a warning (shown differently)
     */
    boolean isWarning();
}
