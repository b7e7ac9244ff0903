package enode.common.events;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPointReference;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * ADD_DATA_POINT_MAPPING_REQUEST event: a module asks the platform to let the
 * user either edit the mappings of one of its points, or pick real points of
 * other modules to create new references for the module.
 */
public class ENodeModuleDataPointAddMappingEvent extends ENodeModuleEvent
{
    private final AENodeDataPoint inDataPoint;
    private final Function<AENodeDataPoint, Boolean> functionAcceptablePoints;
    private ArrayList<ENodeDataPointReference> newReferences = new ArrayList<>();

    /**
     * Request for new references; any real point may be picked.
     * @param source module sending the event
     */
    public ENodeModuleDataPointAddMappingEvent(Object source)
    {
        // The cast picks the filter constructor; a bare null would match both two-argument
        // constructors and not compile.
        this(source, (Function<AENodeDataPoint, Boolean>) null);
    }

    /**
     * Request to edit the mappings of one point of the source module.
     * @param source module sending the event
     * @param inDataPoint point whose mappings are edited
     */
    public ENodeModuleDataPointAddMappingEvent(Object source, AENodeDataPoint inDataPoint)
    {
        super(source, ENodeModuleEventType.ADD_DATA_POINT_MAPPING_REQUEST);
        this.inDataPoint = inDataPoint;
        // The filter is bound to inDataPoint here, so a null point throws NullPointerException at
        // construction rather than when the filter is used.
        this.functionAcceptablePoints = inDataPoint::canMapWith;
    }

    /**
     * Request for new references to real points picked by the user.
     * @param source module sending the event
     * @param functionAcceptablePoints decides which real points may be picked
     * (null = any)
     */
    public ENodeModuleDataPointAddMappingEvent(Object source, Function<AENodeDataPoint, Boolean> functionAcceptablePoints)
    {
        super(source, ENodeModuleEventType.ADD_DATA_POINT_MAPPING_REQUEST);
        this.inDataPoint = null;
        // A null filter becomes one that accepts every point, so getFunctionAcceptablePoints never
        // returns null.
        this.functionAcceptablePoints = (functionAcceptablePoints == null) ? point -> true : functionAcceptablePoints;
    }

    /**
     * @return point whose mappings are edited, or null for a request for new references
     */
    public AENodeDataPoint getInDataPoint()
    {
        return inDataPoint;
    }

    /**
     * @return filter of the real points that may be picked
     */
    public Function<AENodeDataPoint, Boolean> getFunctionAcceptablePoints()
    {
        return functionAcceptablePoints;
    }

    /**
     * @param references references the platform created for the source module
     */
    public void setNewReferences(ArrayList<ENodeDataPointReference> references)
    {
        // Null is stored as an empty list, so getNewReferences never returns null; a given list is
        // kept as it is, not copied.
        this.newReferences = (references == null) ? new ArrayList<>() : references;
    }

    /**
     * @return references the platform created for the source module (empty if none)
     */
    public ArrayList<ENodeDataPointReference> getNewReferences()
    {
        return newReferences;
    }
}
