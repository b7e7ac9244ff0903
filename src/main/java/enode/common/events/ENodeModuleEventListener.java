package enode.common.events;

import java.util.EventListener;

/**
 * Receives the events of modules and tree nodes.
 */
@FunctionalInterface
public interface ENodeModuleEventListener extends EventListener
{
    /**
     * @param evt the event
     */
    void ENodeModuleEventOccured(ENodeModuleEvent evt);
}
