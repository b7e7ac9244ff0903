package enode.common.interfac;

import java.io.File;

/**
 * What the designer platform tells its modules: the project file and the
 * platform-side settings of devices and ADH applications.
 */
public interface IENodeDesignerPlatformInformation
{
    /**
     * @return The file of the active project
     */
    File getProjectSaveFile();

    /**
     * @param requestingModule A device module or a module below a device
     * @return The settings of the device that is, or holds, the module
     */
    ENodeDeviceSettings getENodeDeviceSettings(IENodeModule requestingModule);

    /**
     * @param requestingModule An ADH application module
     * @return The platform-side information of that ADH application
     */
    ENodeInformationADHApplication getENodeInformationADHApplication(IENodeModule requestingModule);
}
