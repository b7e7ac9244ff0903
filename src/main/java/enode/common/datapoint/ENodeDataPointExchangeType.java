package enode.common.datapoint;

/**
 * How a data point exchanges its value between modules.
 * toString() gives the name shown to users.
 */
public enum ENodeDataPointExchangeType
{
    /** Monitoring data sent from the point to the points mapped to it */
    DATA("Data"),
    /** Command carried out in one stage */
    COMMAND_SINGLE_STAGE("Command"),
    /** Command carried out in several stages (select before operate) */
    COMMAND_MULTI_STAGE("3-Stage Command"),
    /** Point describing a protocol node rather than a value */
    PROTCOL_NODE("Protocol Node");

    private final String displayName;

    private ENodeDataPointExchangeType(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public String toString()
    {
        // The display name differs from the constant name, for example COMMAND_MULTI_STAGE shows
        // as "3-Stage Command". valueOf needs name().
        return displayName;
    }
}
