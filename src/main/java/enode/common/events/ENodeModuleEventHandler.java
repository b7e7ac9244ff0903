package enode.common.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener list for a module: modules keep one, register the platform's
 * listeners in it and send their events with fireENodeModuleEvent.
 */
public class ENodeModuleEventHandler
{
    /**
     * A copy-on-write list lets listeners add or remove listeners while an event is sent; the loop
     * keeps going over the list as it was when sending began.
     */
    private final CopyOnWriteArrayList<ENodeModuleEventListener> listeners = new CopyOnWriteArrayList<>();

    public ENodeModuleEventHandler()
    {
    }

    public void addENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        // Null is ignored, so sending never meets a null listener.
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    public void removeENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Send the event to every registered listener, in registration order.
     * @param event the event
     * @return the event, for reading the answer (wasAccepted)
     */
    public ENodeModuleEvent fireENodeModuleEvent(ENodeModuleEvent event)
    {
        for (ENodeModuleEventListener listener : listeners)
        {
            // An exception thrown by a listener stops the listeners after it from getting the
            // event.
            listener.ENodeModuleEventOccured(event);
        }
        return event;
    }
}
