package enode.common.interfac;

/**
 * Identifies a module type. The ID is the module's name as given to the
 * {@link ENodeModuleInformation} factories; two IDs are equal when their names
 * are equal.
 */
public class ENodeModuleID
{
    private final String moduleName;

    /**
     * Package-private: IDs are made by ENodeModuleInformation from the module's name. The name
     * must not be null, or equals and hashCode throw NullPointerException.
     */
    ENodeModuleID(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * @return The ID stored in project and user files (the module's name)
     */
    public String getSaveID()
    {
        return moduleName;
    }

    /**
     * @return The module's name
     */
    public String getModuleName()
    {
        return moduleName;
    }

    @Override
    public boolean equals(Object object)
    {
        // Only the name counts: two versions of the same module have equal IDs. The comparison is
        // case-sensitive.
        return object instanceof ENodeModuleID && moduleName.equals(((ENodeModuleID) object).moduleName);
    }

    @Override
    public int hashCode()
    {
        return moduleName.hashCode();
    }

    @Override
    public String toString()
    {
        return moduleName;
    }
}
