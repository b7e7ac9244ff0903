package enode.common.events;

import enode.common.datapoint.AENodeDataPoint;

import java.util.ArrayList;
import java.util.Collection;

/**
 * DATA_POINT_REMOVE event: a module asks the platform to remove its points
 * from the data point database.
 */
public class ENodeModuleDataPointRemoveEvent extends ENodeModuleEvent
{
    private final ArrayList<AENodeDataPoint> pointList = new ArrayList<>();
    private final boolean warnIfMappingAffected;

    /**
     * Event without points.
     * @param source module sending the event
     */
    public ENodeModuleDataPointRemoveEvent(Object source)
    {
        // No points and no warning.
        this(source, new ArrayList<AENodeDataPoint>(), false);
    }

    /**
     * @param source module sending the event
     * @param points points to remove
     * @param warnIfMappingAffected true to let the user refuse removing points
     * that other modules' references are mapped to
     */
    public ENodeModuleDataPointRemoveEvent(Object source, Collection<? extends AENodeDataPoint> points, boolean warnIfMappingAffected)
    {
        super(source, ENodeModuleEventType.DATA_POINT_REMOVE);
        // The points are copied into the event; a null collection throws NullPointerException.
        this.pointList.addAll(points);
        this.warnIfMappingAffected = warnIfMappingAffected;
    }

    /**
     * @return points to remove
     */
    public ArrayList<AENodeDataPoint> getPointList()
    {
        // This is the event's own list, so changes to it change the event.
        return pointList;
    }

    public boolean getWarnIfMappingAffected()
    {
        return warnIfMappingAffected;
    }
}
