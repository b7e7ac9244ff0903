package enode.common.interfac;

import enode.common.generic.ModuleBitEnum;
import enode.common.treenode.ENodeTreeNode;

import java.awt.Image;
import java.util.ArrayList;

/**
 * Static description of a module type: its ID, name and version, whether it
 * is a device or an ADH application, and where in the project tree it may be
 * placed. Made by {@link #newDeviceInformation} or
 * {@link #newADHApplicationInformation}; the public fields may be set by the
 * module afterwards.
 */
public class ENodeModuleInformation implements Comparable<ENodeModuleInformation>
{
    /**
     * Build number appended to the platform version saved in projects.
     */
    public static String SVNVersionNumber = "0";

    /**
     * Preferred command port of an ADH application; 0 lets the platform choose
     * a free port.
     */
    public int commandPort;

    /**
     * The reference dialog lets the user pick a single point only, and shows
     * {@link #serverTagName}.
     */
    public boolean singleSelectFlag;

    /**
     * Label of the tag name field in single-select mode.
     */
    public String serverTagName = "";

    /**
     * Data type name of the module's server points (for example "Boolean").
     */
    public String serverDataType = "";

    /**
     * Protocol bit of the module in a device's supported-protocols mask;
     * {@code BIT_MAX} when the module has none.
     */
    public ModuleBitEnum moduleBitOffset = ModuleBitEnum.BIT_MAX;

    private final ENodeModuleID moduleID;
    private final int moduleVersion;
    private final boolean isDevice;
    private final ArrayList<Class> validPortTypeParents;
    private final boolean canRunOnDevice;
    private final ArrayList<String> validDeviceProcessorTypeParents;
    private final ArrayList<String> deviceProcessorTypes;

    /**
     * The lists are stored as given, not copied; later changes by the caller show through the
     * getters.
     */
    private ENodeModuleInformation(String name, int moduleVersion, boolean isDevice,
            ArrayList<Class> validPortTypeParents, boolean canRunOnDevice,
            ArrayList<String> validDeviceProcessorTypeParents, ArrayList<String> deviceProcessorTypes)
    {
        this.moduleID = new ENodeModuleID(name);
        this.moduleVersion = moduleVersion;
        this.isDevice = isDevice;
        this.validPortTypeParents = validPortTypeParents;
        this.canRunOnDevice = canRunOnDevice;
        this.validDeviceProcessorTypeParents = validDeviceProcessorTypeParents;
        this.deviceProcessorTypes = deviceProcessorTypes;
    }

    /**
     * Describe an ADH application module.
     *
     * @param name The module's name: its ID and its menu name
     * @param version The module version
     * @param icon The module's icon (not kept: the module gives its tree node
     * its icon itself)
     * @param validPortTypeParentNames Class names ({@code Class.getName()}) of
     * the port types under which the module may be added, for example
     * {@code ENodeEthernet.class.getName()}; null or empty for none
     * @param canRunOnDevice true if the module may be added directly under a
     * device
     * @param validDeviceProcessorTypeParents Names of the processor types
     * ({@link ENodeDeviceProcessorType}) of devices that may hold the module;
     * null for any device
     * @param singleSelect Initial value of {@link #singleSelectFlag}
     * @return The new information
     * @throws IllegalArgumentException if a port type class cannot be found
     */
    public static ENodeModuleInformation newADHApplicationInformation(String name, int version, Image icon,
            ArrayList<String> validPortTypeParentNames, boolean canRunOnDevice,
            ArrayList<String> validDeviceProcessorTypeParents, boolean singleSelect)
    {
        ArrayList<Class> portClasses = new ArrayList<>();
        if (validPortTypeParentNames != null)
        {
            for (String className : validPortTypeParentNames)
            {
                try
                {
                    // initialize=false loads the port class without running its static
                    // initialisers. The class must be visible to this class's loader.
                    portClasses.add(Class.forName(className, false, ENodeModuleInformation.class.getClassLoader()));
                } catch (ClassNotFoundException ex)
                {
                    // One unknown name fails the whole call; no information is returned.
                    throw new IllegalArgumentException("Unknown port type " + className + " of module " + name, ex);
                }
            }
        }
        // ADH applications get an empty processor-type list, so getENodeDeviceProcessorTypes never
        // returns null.
        ENodeModuleInformation information = new ENodeModuleInformation(name, version, false, portClasses,
                canRunOnDevice, validDeviceProcessorTypeParents, new ArrayList<>());
        information.singleSelectFlag = singleSelect;
        return information;
    }

    /**
     * Describe a device module.
     *
     * @param name The module's name: its ID and its menu name
     * @param version The module version
     * @param icon The module's icon (not kept: the module gives its tree node
     * its icon itself); may be null
     * @param deviceProcessorTypes Names of the device's processor types
     * ({@link ENodeDeviceProcessorType}); null for none
     * @return The new information
     */
    public static ENodeModuleInformation newDeviceInformation(String name, int version, Image icon,
            ArrayList<String> deviceProcessorTypes)
    {
        // A device has no port parents, cannot run on a device and has null valid processor-type
        // parents. A null processor-type list becomes an empty one.
        return new ENodeModuleInformation(name, version, true, new ArrayList<>(), false, null,
                deviceProcessorTypes == null ? new ArrayList<>() : deviceProcessorTypes);
    }

    /**
     * @return The name shown in menus (the module's name)
     */
    public String getMenuName()
    {
        return moduleID.getModuleName();
    }

    /**
     * @param parent The tree node under which the module is placed
     * @return The base name of the module's tree node under that parent (the
     * module's name)
     */
    public String getMenuName(ENodeTreeNode parent)
    {
        return getMenuName();
    }

    public ENodeModuleID getModuleID()
    {
        return moduleID;
    }

    public int getModuleVersion()
    {
        return moduleVersion;
    }

    public boolean isDevice()
    {
        return isDevice;
    }

    public boolean isADHApplication()
    {
        return !isDevice;
    }

    /**
     * Order: devices first, then by name, then by version.
     *
     * @param other The other information
     * @return negative, zero or positive as this comes before, with or after
     * other
     */
    @Override
    public int compareTo(ENodeModuleInformation other)
    {
        if (isDevice != other.isDevice)
        {
            // Devices sort before ADH applications whatever their names.
            return isDevice ? -1 : 1;
        }
        // Case-insensitive: "abc" and "ABC" fall through to the version, even though their module
        // IDs differ. Equal names and versions give 0, so a sorted set keeps only one of them.
        int byName = getMenuName().compareToIgnoreCase(other.getMenuName());
        if (byName != 0)
        {
            return byName;
        }
        // Integer.compare avoids the overflow a subtraction could give for versions of opposite
        // sign.
        return Integer.compare(moduleVersion, other.moduleVersion);
    }

    /**
     * @return The port classes under which the module may be added (the list
     * itself)
     */
    public ArrayList<Class> getValidPortTypeParents()
    {
        return validPortTypeParents;
    }

    /**
     * @return true if the module may be added directly under a device
     */
    public boolean getCanRunOnDevice()
    {
        return canRunOnDevice;
    }

    /**
     * @return Processor type names of devices that may hold the module, or
     * null for any device
     */
    public ArrayList<String> getValidDeviceProcessorTypeParents()
    {
        return validDeviceProcessorTypeParents;
    }

    /**
     * @return Processor type names of this device module (empty for ADH
     * applications)
     */
    public ArrayList<String> getENodeDeviceProcessorTypes()
    {
        return deviceProcessorTypes;
    }

    /**
     * @param port The preferred command port ({@link #commandPort})
     */
    public void setCommandPort(int port)
    {
        commandPort = port;
    }

    @Override
    public String toString()
    {
        // Name "X" with version 2 gives "X v2 (ADH application)".
        return getMenuName() + " v" + moduleVersion + (isDevice ? " (device)" : " (ADH application)");
    }
}
