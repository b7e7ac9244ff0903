package enode.common.generic;

/**
 * Builds the tooltip that tells the user which values a field accepts,
 * e.g. "Port: must be from 1 to 65535".
 */
public class ENodeToolTipGenerator
{
    private String messageBefore;
    private Integer min;
    private Integer max;

    public ENodeToolTipGenerator()
    {
    }

    /**
     * @param text text placed before the range information (e.g. the field's title)
     */
    public void setMessageBefore(String text)
    {
        this.messageBefore = text;
    }

    /**
     * @param min smallest allowed value, or null for no lower bound
     * @param max largest allowed value, or null for no upper bound
     */
    public void setRange(Integer min, Integer max)
    {
        this.min = min;
        this.max = max;
    }

    /**
     * @return the tooltip text
     */
    public String generateTooltipString()
    {
        String range;
        // For example, min 1 and max 65535 give "must be from 1 to 65535". With no bounds at all,
        // the text only asks for a valid value.
        if (min != null && max != null)
        {
            range = "must be from " + min + " to " + max;
        }
        else if (min != null)
        {
            range = "must be at least " + min;
        }
        else if (max != null)
        {
            range = "must be at most " + max;
        }
        else
        {
            range = "a valid value is required";
        }
        // A null or empty prefix gives the range text alone, without a leading ": ".
        return (messageBefore == null || messageBefore.isEmpty()) ? range : messageBefore + ": " + range;
    }
}
