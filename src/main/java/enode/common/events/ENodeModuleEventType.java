package enode.common.events;

/**
 * Types of ENodeModuleEvent. The additional objects each type carries are
 * described on the constants.
 */
public enum ENodeModuleEventType
{
    /** Ask the user to confirm his login; [0] = message (String), result via setAccepted */
    LOGIN,
    /** Select the source's tree node and show its panel */
    FOCUS_REQUEST,
    /** The tree below the source changed */
    TREE_UPDATE,
    /** Give the source's tree node an automatic name */
    TREE_AUTO_NAME,
    /** Tree icons changed */
    TREE_REPAINT_ICONS,
    /** Expand (or collapse) the source's tree node; [0] = Boolean expand (default true) */
    EXPAND_TREE_NODE,
    /** The tree node was selected */
    TREE_NODE_SELECTED,
    /** The tree node was unselected */
    TREE_NODE_UNSELECTED,
    /** The tree node was deleted */
    TREE_NODE_DELETED,
    /** The tree node got a new parent */
    TREE_NODE_PARENT_CHANGED,
    /** The tree node moved */
    TREE_NODE_LOCATION_CHANGED,
    /** The text of the tree node's location changed */
    TREE_NODE_LOCATION_TEXT_CHANGED,
    /** Show the source's panel again */
    PANEL_UPDATE,
    /** Add data points (ENodeModuleDataPointAddEvent) */
    DATA_POINT_ADD,
    /** Remove data points (ENodeModuleDataPointRemoveEvent) */
    DATA_POINT_REMOVE,
    /** Show the popup menu of the tree node; [0] = MouseEvent */
    TREE_NODE_POPUP_MENU_REQUEST,
    /** Delete the source's tree node; [0] = Boolean ask for confirmation (default true) */
    DELETE_REQUEST,
    /** Log a message; [0] = java.util.logging.Level, [1] = message, [2] = Throwable */
    LOG_EVENT,
    /** Edit or create references (ENodeModuleDataPointAddMappingEvent) */
    ADD_DATA_POINT_MAPPING_REQUEST,
    /** Event whose meaning is agreed between sender and receiver */
    CUSTOM_MODULE_EVENT;
}
