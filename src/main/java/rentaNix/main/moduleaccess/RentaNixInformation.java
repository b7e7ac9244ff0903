/*
 * Exposes platform information to modules through IENodeDesignerPlatformInformation by delegating
 * every call. The project directory, active project file and locale come from the RentaNixSettings
 * given at construction. Device settings and application information are looked up per requesting
 * module in the ENodeModuleSettingsManager. The class keeps no state beyond these two references,
 * so each answer reflects their values at the time of the call.
 */
package rentaNix.main.moduleaccess;

import rentaNix.main.RentaNixSettings;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;

import java.io.File;
import java.util.Locale;

public class RentaNixInformation implements IENodeDesignerPlatformInformation
    {
    private final ENodeModuleSettingsManager eNodeModuleSettingsManager;
    private final RentaNixSettings rentaNixSettings;

    public RentaNixInformation(ENodeModuleSettingsManager eNodeModuleSettingsManager, RentaNixSettings rentaNixSettings)
        {
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;
        this.rentaNixSettings = rentaNixSettings;
        }

    public File getDefaultProjectDirectory()
        {
        return rentaNixSettings.getProjectDirectory();
        }

    @Override
    public File getProjectSaveFile()
        {
        return rentaNixSettings.getActiveProjectFile();
        }

    public Locale getLocale()
        {
        return rentaNixSettings.getActiveLocale();
        }

    /**
     * The requesting module is passed through unchanged, so the manager alone decides which
     * settings each module receives.
     */
    @Override
    public ENodeDeviceSettings getENodeDeviceSettings(IENodeModule requestingModule)
        {
        return eNodeModuleSettingsManager.getDeviceSettings(requestingModule);
        }

    @Override
    public ENodeInformationADHApplication getENodeInformationADHApplication(IENodeModule requestingModule)
        {
        return eNodeModuleSettingsManager.getApplicationInformation(requestingModule);
        }
    }
