package enode.common.events;

import java.util.Arrays;
import java.util.EventObject;

/**
 * Event sent by a module or tree node (the source) to its
 * ENodeModuleEventListeners. The receiver marks it caught and, for requests,
 * gives its answer with setAccepted.
 */
public class ENodeModuleEvent extends EventObject
{
    private final ENodeModuleEventType eventType;
    private final Object[] additionalObjects;
    private boolean caught = false;
    /**
     * Both flags start false, so wasAccepted is false when no receiver answers.
     */
    private boolean accepted = false;

    /**
     * Event without type.
     * @param source module or tree node sending the event
     */
    public ENodeModuleEvent(Object source)
    {
        // Type null, and the varargs parameter gets an empty array.
        this(source, null);
    }

    /**
     * @param source module or tree node sending the event
     * @param eventType type of event
     * @param additionalObjects type-specific arguments (see ENodeModuleEventType)
     */
    public ENodeModuleEvent(Object source, ENodeModuleEventType eventType, Object... additionalObjects)
    {
        super(source);
        this.eventType = eventType;
        // A null array, as from an explicit (Object[]) null, becomes empty, so
        // getAdditionalObjects never returns null; a given array is kept, not copied.
        this.additionalObjects = (additionalObjects == null) ? new Object[0] : additionalObjects;
    }

    public ENodeModuleEventType getEventType()
    {
        return eventType;
    }

    /**
     * @return type-specific arguments, never null
     */
    public Object[] getAdditionalObjects()
    {
        return additionalObjects;
    }

    /**
     * @param caught true once a receiver has handled the event
     */
    public void setCaught(boolean caught)
    {
        this.caught = caught;
    }

    /**
     * @return true if a receiver has handled the event
     */
    public boolean isCaught()
    {
        return caught;
    }

    /**
     * @param accepted the receiver's answer to the request
     */
    public void setAccepted(boolean accepted)
    {
        this.accepted = accepted;
    }

    /**
     * @return the receiver's answer to the request (false if none)
     */
    public boolean wasAccepted()
    {
        return accepted;
    }

    @Override
    public String toString()
    {
        // Arrays.toString shows the additional objects themselves, e.g. "[INFO, text, null]".
        return getClass().getSimpleName() + "[" + eventType + ", source=" + getSource()
                + ", " + Arrays.toString(additionalObjects) + "]";
    }
}
