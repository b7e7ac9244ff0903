package enode.common.events;

import enode.common.datapoint.AENodeDataPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DATA_POINT_ADD event: a module asks the platform to add its points to the
 * data point database, each with a desired object number (null = any).
 */
public class ENodeModuleDataPointAddEvent extends ENodeModuleEvent
{
    /**
     * The map keeps the order the points were given in; a point given twice keeps its first place
     * and its last desired number.
     */
    private final LinkedHashMap<AENodeDataPoint, Integer> pointListAndDesiredObjectNumbers = new LinkedHashMap<>();

    /**
     * Event without points.
     * @param source module sending the event
     */
    public ENodeModuleDataPointAddEvent(Object source)
    {
        super(source, ENodeModuleEventType.DATA_POINT_ADD);
    }

    /**
     * @param source module sending the event
     * @param points points to add, object numbers chosen by the platform
     */
    public ENodeModuleDataPointAddEvent(Object source, List<? extends AENodeDataPoint> points)
    {
        this(source);
        // A null list throws NullPointerException.
        for (AENodeDataPoint point : points)
        {
            pointListAndDesiredObjectNumbers.put(point, null);
        }
    }

    /**
     * @param source module sending the event
     * @param pointListAndDesiredObjectNumbers points to add with their desired
     * object number (null = any), in iteration order
     */
    public ENodeModuleDataPointAddEvent(Object source, Map<? extends AENodeDataPoint, Integer> pointListAndDesiredObjectNumbers)
    {
        this(source);
        this.pointListAndDesiredObjectNumbers.putAll(pointListAndDesiredObjectNumbers);
    }

    /**
     * @return points to add with their desired object number (null = any)
     */
    public Map<AENodeDataPoint, Integer> getPointListAndDesiredObjectNumbers()
    {
        // This is the event's own map, so changes to it change the event.
        return pointListAndDesiredObjectNumbers;
    }

    /**
     * @return points to add
     */
    public ArrayList<AENodeDataPoint> getPointList()
    {
        // A new list each call; changing it does not change the event.
        return new ArrayList<>(pointListAndDesiredObjectNumbers.keySet());
    }
}
