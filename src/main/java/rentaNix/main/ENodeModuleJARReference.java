/*
 * Describes one module class found in a JAR file and the class loader used to load it. It records
 * the JAR's modification time when the reference is built and uses it for equality. It can create
 * new module instances through the class's public no-argument constructor. References sort by
 * their module information.
 */
package rentaNix.main;

import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.IENodeModule;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public class ENodeModuleJARReference implements Comparable<ENodeModuleJARReference> {
    private final File jarFile;
    private final Class moduleClass;
    private final ENodeModuleInformation moduleInformation;
    private final IENodeModule informationInstance;
    /**
     * Starts true on construction and can be changed only from within this package.
     */
    private boolean enabled; // Whether or not this is 'enabled'
    private final long modificationTime;
    private final ENodeModuleLoadingManager.ENodeClassLoader eNodeClassLoader;

    public ENodeModuleJARReference(File jarFile, Class moduleClass, IENodeModule informationInstance, ENodeModuleLoadingManager.ENodeClassLoader eNodeClassLoader) {
	this.jarFile = jarFile;
	// Taken once here, so a later change to the JAR on disk gives a reference that is not equal to
	// this one.
	this.modificationTime = jarFile.lastModified();
	this.moduleClass = moduleClass;
	this.informationInstance = informationInstance;
	this.moduleInformation = informationInstance.getENodeModuleInformation();
	this.eNodeClassLoader = eNodeClassLoader;
	this.enabled = true;
    }
    
    public ENodeModuleLoadingManager.ENodeClassLoader getENodeClassLoader() {
	return eNodeClassLoader;
    }
    
    /**
     * Returns the modification time of the JAR file that contains the class that was used to find this module reference
     */
    public long getModificationTime() {
	return modificationTime;
    }
        
    public IENodeModule getInformationInstance() {
	return informationInstance;
    }
    
    /**
     * Whether or not this module has been specified as "enabled"
     */
    public boolean isEnabled() {
	return enabled;
    }
    
    void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public File getJarFile() {
	return jarFile;
    }

    public ENodeModuleInformation getENodeModuleInformation() {
	return moduleInformation;
    }

    /**
     * Creates a new uninitialised instance of the described module
     */
    public final IENodeModule newUninitialisedInstance() {
	try {
	    // Any reflection failure, such as a missing public no-argument constructor, is rethrown
	    // wrapped in an unchecked RuntimeException.
	    return (IENodeModule) moduleClass.getConstructor().newInstance();
	} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
	    throw new RuntimeException(ex);
	}
    }

    @Override
    public String toString() {
	return "<JARRef " + moduleInformation + ">";
    }

    @Override
    public boolean equals(Object o) {
	if (o instanceof ENodeModuleJARReference) {
	    ENodeModuleJARReference other = (ENodeModuleJARReference) o;
	    // Two references are equal only if they name the same file and recorded the same
	    // modification time.
	    return this.jarFile.equals(other.jarFile) && this.modificationTime == other.modificationTime;
	} else
	    return false;
    }

    @Override
    public int hashCode() {
	int hash = 7;
	// Only the file is hashed, which still agrees with equals because equal references always
	// share a file.
	hash = 97 * hash + Objects.hashCode(this.jarFile);
	return hash;
    }

    @Override
    public int compareTo(ENodeModuleJARReference other) {
	// Ordering ignores the file and time, so two references can compare as zero and still not be
	// equal.
	return this.getENodeModuleInformation().compareTo(other.getENodeModuleInformation());
    }
}
