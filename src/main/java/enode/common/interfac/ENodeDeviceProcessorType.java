package enode.common.interfac;

import java.util.ArrayList;

/**
 * Processor types of devices. A device module lists the names of its
 * processor types; an ADH application may list the names of the processor
 * types it runs on.
 */
public enum ENodeDeviceProcessorType
{
    ARM,
    X86;

    /**
     * @return The names of all processor types
     */
    public static ArrayList<String> getAllNames()
    {
        ArrayList<String> names = new ArrayList<>();
        for (ENodeDeviceProcessorType type : values())
        {
            names.add(type.name());
        }
        return names;
    }
}
