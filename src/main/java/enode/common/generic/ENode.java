package enode.common.generic;

import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeModule;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Platform constants and the locations of every file the program uses.
 * <p>
 * All files live under one folder, the program's home: the Java system property
 * {@code enode.home}, or {@code <user.home>/.enode-designer} when it is not set.
 */
public class ENode
{
    /**
     * Fixed-width date/time format usable in file names (every formatted date
     * has the same length, so it can be cut out of a file name again).
     */
    public static final DateFormat FILE_DATE_FORMAT = newFileDateFormat();

    /** The designer runs as a program of its own (not inside another tool). */
    public static final boolean STAND_ALONE = true;

    /** Name of the system property giving the program's home folder. */
    private static final String HOME_PROPERTY = "enode.home";

    /**
     * Name of the configuration folder under the FTP base directory of a device.
     */
    private static final String CONFIGURATION_DIRECTORY_ON_DEVICE = "Config";

    private static File reportsTemplateDirectory;

    /**
     * Create the program's home and all its folders.
     */
    public static void initialise()
    {
        // The home comes first; mkdirs also creates missing parents, and its result is ignored, so
        // folders that already exist or cannot be made go unreported.
        File[] directories =
        {
            getHome(),
            getDefaultModuleLibraryDirectory(),
            getDefaultLoggingDirectory(),
            getDefaultProjectDirectory(),
            getDefaultReportsDirectory(),
            getDefaultReportsTemplateDirectory(),
            getLocalBaseConfigurationDirectory(),
            getUserManualsDirectory()
        };
        for (File directory : directories)
        {
            directory.mkdirs();
        }
    }

    /**
     * The program's home folder.
     */
    private static File getHome()
    {
        // The property is read on every call, so every location follows a change of it; an empty
        // value counts as not set.
        String home = System.getProperty(HOME_PROPERTY);
        if (home == null || home.isEmpty())
        {
            home = new File(System.getProperty("user.home"), ".enode-designer").getPath();
        }
        // Made absolute, so a relative home is resolved against the working directory at the time
        // of the call.
        return new File(home).getAbsoluteFile();
    }

    /** The XML file of the users and user groups. */
    public static File getUserManagementFile()
    {
        return new File(getHome(), "users.xml");
    }

    /** The file of the platform settings. */
    public static File getSettingsFile()
    {
        return new File(getHome(), "settings.properties");
    }

    /** The file of the settings of the computer's user (recent files). */
    public static File getComputerUserSettingsFile()
    {
        return new File(getHome(), "user.properties");
    }

    /**
     * The default folder of the data point report templates. The same
     * {@code File} instance is returned on every call.
     */
    public static synchronized File getDefaultReportsTemplateDirectory()
    {
        // The cached instance is replaced only when the path changes, so callers get the same File
        // as long as the home stays the same.
        File directory = new File(getHome(), "report-templates");
        if (!directory.equals(reportsTemplateDirectory))
        {
            reportsTemplateDirectory = directory;
        }
        return reportsTemplateDirectory;
    }

    /** The default folder searched for plug-in module JARs. */
    public static File getDefaultModuleLibraryDirectory()
    {
        return new File(getHome(), "modules");
    }

    /** The default folder of the log files. */
    public static File getDefaultLoggingDirectory()
    {
        return new File(getHome(), "logs");
    }

    /** The default folder of the project files. */
    public static File getDefaultProjectDirectory()
    {
        return new File(getHome(), "projects");
    }

    /** The default folder of the generated data point reports. */
    public static File getDefaultReportsDirectory()
    {
        return new File(getHome(), "reports");
    }

    /** The folder the user manuals are copied to before they are opened. */
    public static File getUserManualsDirectory()
    {
        return new File(getHome(), "manuals");
    }

    /** The local folder of the generated configuration files of all devices. */
    public static File getLocalBaseConfigurationDirectory()
    {
        return new File(getHome(), "configuration");
    }

    /**
     * The local folder of the configuration files of one device: a sub-folder of
     * {@link #getLocalBaseConfigurationDirectory()} named from the device ID and
     * the device's text in the project tree. For an ADH application module it is
     * the folder of the device the module is under.
     *
     * @param device the device module, or a module under a device
     * @param settings the settings of that device
     */
    public static File getLocalDeviceConfigurationDirectory(IENodeModule device, ENodeDeviceSettings settings)
    {
        // A device itself, or a module without a device above it, names its own folder.
        IENodeModule deviceModule = ENodeHelper.getDeviceAncestor(device);
        if (deviceModule == null)
        {
            deviceModule = device;
        }
        // E.g. device ID "7" and tree text "Hall A/1" give "7_Hall_A_1": every character other
        // than letters, digits, '.', '_' and '-' becomes '_'.
        String name = settings.getDeviceID() + "_" + deviceModule.getTreeNode().getText();
        return new File(getLocalBaseConfigurationDirectory(), name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * The path of the configuration folder on the device's FTP server: folder
     * {@code Config} under the FTP base directory (base "/" gives "//Config",
     * base "/home" gives "/home/Config").
     */
    public static String getRemoteDeviceConfigurationDirectory(ENodeDeviceSettings settings)
    {
        String baseDirectory = settings.getFtpLoginInformation().getBaseDirectory();
        // A null base directory counts as empty, giving "/Config".
        if (baseDirectory == null)
        {
            baseDirectory = "";
        }
        return baseDirectory + "/" + CONFIGURATION_DIRECTORY_ON_DEVICE;
    }

    private static DateFormat newFileDateFormat()
    {
        // Always 19 characters, with no ':', which Windows does not allow in file names;
        // non-lenient parsing rejects out-of-range fields such as month 13.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // SimpleDateFormat is not thread-safe, so threads sharing this one instance must
        // synchronise on it.
        format.setLenient(false);
        return format;
    }
}
