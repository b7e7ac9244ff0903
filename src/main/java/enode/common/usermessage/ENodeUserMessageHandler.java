package enode.common.usermessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * User messages of one tree node, grouped by the object reporting them (the
 * key, e.g. a GUI panel). A reporter first removes its messages, then puts
 * its current ones; the tree node renderer shows getMessages().
 */
public class ENodeUserMessageHandler
{
    /**
     * Kept in the order reporters were first added. A key that is removed and put again moves to
     * the end of getMessages().
     */
    private final LinkedHashMap<Object, ArrayList<IENodeUserMessage>> messages = new LinkedHashMap<>();

    public ENodeUserMessageHandler()
    {
    }

    /**
     * Add a message of the reporter key (a message already put by that key is
     * not added twice).
     * @param key reporting object
     * @param message the message
     */
    public synchronized void putMessage(Object key, IENodeUserMessage message)
    {
        ArrayList<IENodeUserMessage> keyMessages = messages.computeIfAbsent(key, k -> new ArrayList<>());
        // contains uses equals, so only a message equal to one this key already holds is skipped.
        // The same message under two keys appears twice.
        if (!keyMessages.contains(message))
        {
            keyMessages.add(message);
        }
    }

    /**
     * Remove all messages of the reporter key.
     * @param key reporting object
     */
    public synchronized void removeMessage(Object key)
    {
        // Removing a key that has no messages does nothing.
        messages.remove(key);
    }

    /**
     * @return all current messages, in the order they were put
     */
    public synchronized ArrayList<IENodeUserMessage> getMessages()
    {
        // A new list built under the lock, so callers can change or iterate it without affecting
        // the handler.
        ArrayList<IENodeUserMessage> all = new ArrayList<>();
        for (ArrayList<IENodeUserMessage> keyMessages : messages.values())
        {
            all.addAll(keyMessages);
        }
        return all;
    }
}
