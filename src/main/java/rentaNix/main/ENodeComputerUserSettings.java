package rentaNix.main;

import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

//========================================================================
/** The ENodeComputerUserSettings class is responsible for holding and loading
 * computer user specific editing information. This class is the link to user
 * information stored on a computer.
 * For instance, the most recent used files will be unique for each user of an
 * computer.
 *
 */
//========================================================================
public class ENodeComputerUserSettings
//========================================================================
{
    private final File saveFile;
    /**
     * Entries beyond this count, the oldest ones, are dropped on each add.
     */
    public static final int MAX_RECENT_FILES = 15;
    private static final String PROP_RECENTFILES = "recentFiles";
    private final ArrayList<File> recentFiles = new ArrayList<File>();

    public ENodeComputerUserSettings()
    //------------------------------------------
    {
        saveFile = ENode.getComputerUserSettingsFile();
        // Loads at construction. A missing or unreadable file is logged and the list starts empty.
        loadFromFile();
    }

    //--------------------------------------------------------------------
    public ArrayList<File> getRecentFiles()
    //--------------------------------------------------------------------
    {
        return recentFiles;
    }

    //--------------------------------------------------------------------
    public void addRecentFile(File file)
    //--------------------------------------------------------------------
    {
        // File.equals compares paths, so re-adding b to [a, b] gives [b, a], never a duplicate.
        recentFiles.remove(file); // remove the file if it is already there as it must be moved to the top
        recentFiles.add(0, file);

        while (recentFiles.size() > MAX_RECENT_FILES)
            recentFiles.remove(recentFiles.size() - 1);

        // Every add rewrites the whole file.
        saveToFile();
    }

    /** Save to file the computer user relevant information.
     */
    //--------------------------------------------------------------------
    public void saveToFile()
    //--------------------------------------------------------------------
    {
        try (FileWriter writer = new FileWriter(saveFile))
        {
            Properties properties = new Properties();
            // Stored in the list's toString form, e.g. [/x/a.xml, /x/b.xml], which loadFromFile
            // passes to getArrayToStringReversal.
            properties.setProperty(PROP_RECENTFILES, recentFiles.toString());
            properties.store(writer, null);
        }
        catch (IOException ex)
        {
            ENodeLogger.log(Level.WARNING, "Failed to save computer user's settings " + ex.toString());
        }
    }

    //--------------------------------------------------------------------
    /** Load the relevant information from file.
     */
    private void loadFromFile()
    //--------------------------------------------------------------------
    {
        try (FileReader reader = new FileReader(saveFile))
        {
            Properties properties = new Properties();
            properties.load(reader);

            String recentFilesToString = properties.getProperty(PROP_RECENTFILES);
            if (recentFilesToString != null)
            {
                List<String> recentFilesStringCollection = ENodeHelper.getArrayToStringReversal(recentFilesToString);
                // The list is only replaced when the property exists. A file without it leaves the
                // list unchanged.
                recentFiles.clear();
                for (String recentFile : recentFilesStringCollection)
                    recentFiles.add(new File(recentFile));
            }
        }
        catch (IOException ex)
        {
            // A file that does not exist yet, as on first use, also ends up here, since
            // FileNotFoundException is an IOException.
            ENodeLogger.log(Level.WARNING, "Couldn't open users settings file " + ex.toString());
        }
    }

}
