package rentaNix.main;

import enode.common.error.ENodeCheckedException;
import enode.common.error.ENodeErrorMessage;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNodeType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Manages the module JAR files in the module library directory: scanning,
 * validating, importing and creating module instances from them.
 */
public final class ENodeModuleLoadingManager
{
    /**
     * Two bundles are used: this one comes from ENodeMain, while the bundle passed to the
     * constructor supplies the dialog titles and import errors.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /**
     * Expected module class path class name.
     */
    private static final String MODULE_CLASS_NAME = "eNodeModuleImplementation.ENodeModule"; //NOI18N

    /**
     * A module which is loadable from a JAR file is only loaded from the JAR
     * file with the highest version number while this value is false.
     */
    private static final boolean ACCEPT_MULTIPLE_VERSIONS_OF_SAME_MODULE = false;
    
    /**
     * Set to hold the states JARs in the last loaded folder.
     */
    private final ArrayList<ENodeModuleJARReference> knownModules;
    
    private final ArrayList<ENodeModuleJARReference> olderVersionModules;

    private final ArrayList<InvalidModule> invalidModules;
    
    private ENodeProjectSettings eNodeProjectSettings;
    private final RentaNixSettings rentaNixSettings;

    private final ResourceBundle bundle;
    

    /**
     * The directory is scanned while the object is being constructed. Any valid JAR found there
     * reads the disabled-module list from eNodeProjectSettings, so the settings passed in must
     * already be usable.
     */
    public ENodeModuleLoadingManager(
        RentaNixSettings rentaNixSettings, 
        ENodeProjectSettings eNodeProjectSettings,
        ResourceBundle bundle)
    {
        this.rentaNixSettings = rentaNixSettings;
        this.eNodeProjectSettings = eNodeProjectSettings;
        knownModules = new ArrayList<>();
        olderVersionModules = new ArrayList<>();
        invalidModules = new ArrayList<>();
        this.bundle = bundle;

        scanAndLoadJarDirectory();
    }


    /**
     * References that are already loaded keep their enabled flags. The new settings' disabled list
     * only applies to JARs loaded by later scans.
     */
    public void setENodeProjectSettings(ENodeProjectSettings eNodeProjectSettings)
    {
        this.eNodeProjectSettings = eNodeProjectSettings;
    }

    public ArrayList<ENodeModuleLoadingManager.InvalidModule> getInvalidModules()
    {
        return invalidModules;
    }


    /**
     * The flag is stored both on the reference and in the project settings. A later rescan builds
     * new references and restores the flag from the settings' disabled list.
     */
    public void setJARReferenceEnabled(ENodeModuleJARReference jarReference, boolean enabled)
    {
        jarReference.setEnabled(enabled);
        eNodeProjectSettings.setModuleIDEnabled(jarReference.getENodeModuleInformation().getModuleID(), enabled);
    }
    

    /**
     * Create a copy of the specified source module by saving it to an XML element
     * and loading that element into a new basic instance of the same module.
     * @param module module to copy
     * @param configurer configurer used for saving and loading
     * @return clone of module
     */
    public IENodeModule cloneModuleNoMapping(IENodeModule module, IENodeModuleConfigurer configurer)
    {
        try
        {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            IENodeModule newModule = createAnotherBasicModule(module);
            // The copy is a save/load round trip, so only state written by saveToXMLElement
            // carries over to the new instance.
            newModule.loadFromXMLElement(module.saveToXMLElement(document, configurer), configurer);
            return newModule;
        }
        catch (ParserConfigurationException ex)
        {
            throw new RuntimeException(ex);
        }
    }    

    /**
     * Create a new uninitialised instance of the same module from its JAR file.
     * @param module the module whose type should be instantiated
     * @return new instance of a module
     */
    public IENodeModule createAnotherBasicModule(IENodeModule module)
    {
        // The new instance comes from the first known reference with the same module ID. Its
        // version is not compared, so after a newer JAR replaces the old one the instance comes
        // from the newer file.
        return getModuleJARReference(module).newUninitialisedInstance();
    }

    /**
     * A null module and a module ID missing from knownModules both end in
     * IllegalArgumentException.
     */
    private ENodeModuleJARReference getModuleJARReference(IENodeModule module)
    {
        if (module != null)
        {
            for (ENodeModuleJARReference jarReference : knownModules)
            {
                if (jarReference.getENodeModuleInformation().getModuleID().equals(module.getENodeModuleInformation().getModuleID()))
                {
                    return jarReference;
                }
            }
        }
        throw new IllegalArgumentException("Unknown module: " + module);
    }


    enum OverwriteFileResponse
    {
        YES, YES_TO_ALL, NO, NO_TO_ALL, CANCEL;
        
        /**
         * These labels become the buttons of the overwrite dialog in importModules. The button
         * index maps back through values(), so the declaration order matters.
         */
        @Override
        public String toString()
        {
            ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
            switch (this)
            {
                case YES:
                    return eNodeBundle.getString("YES"); //NOI18N
                case YES_TO_ALL:
                    return eNodeBundle.getString("YES TO ALL"); //NOI18N
                case NO:
                    return eNodeBundle.getString("NO"); //NOI18N
                case NO_TO_ALL:
                    return eNodeBundle.getString("NO TO ALL"); //NOI18N
                case CANCEL:
                    return eNodeBundle.getString("CANCEL"); //NOI18N
                default:
                    return name();
            }
        }
    }


    public File getLastModuleImportDirectory()
    {
        return rentaNixSettings.getLastModuleImportDirectory();
    }

    public void setLastModuleImportDirectory(File lastModuleImportDirectory)
    {
        rentaNixSettings.setLastModuleImportDirectory(lastModuleImportDirectory);
    }

    /**
     * Filenames are matched case-insensitively. The loop runs backwards so that removing an
     * element does not skip the next one.
     */
    private void unloadFile(String filename)
    {
        for (int i = knownModules.size() - 1;  i >= 0;  --i)
        {
            ENodeModuleJARReference jarReference = knownModules.get(i);
            if (jarReference.getJarFile().getName().equalsIgnoreCase(filename))
            {
                jarReference = null;
                knownModules.remove(i);
            }
        }

        // This only asks the JVM to collect garbage; nothing guarantees the dropped references are
        // collected.
        System.gc();
    }
    
    /**
     * Import an array of JAR files as modules. This will replace any existing module with
     * the same name after confirmation, keeping a backup of the replaced file.
     * @param files files to be imported as modules
     * @return new or modified modules found after the import
     */
    public ArrayList<ENodeModuleJARReference> importModules(File[] files)
    {
        File moduleDirectory = rentaNixSettings.getModuleLibraryDirectory();
        OverwriteFileResponse overwriteFileResponse = null;

        for (File file : files)
        {
            // CANCEL, or closing the dialog, stops the import for all remaining files. Files
            // already copied stay in place.
            if (overwriteFileResponse == OverwriteFileResponse.CANCEL)
            {
                break;
            }
            
            if (file.exists())
            {
                // YES and NO answer for a single file and are reset so the next conflict asks
                // again. YES_TO_ALL and NO_TO_ALL carry over to the rest of the batch.
                if (overwriteFileResponse != null)
                {
                    switch (overwriteFileResponse)
                    {
                        case YES:
                        case NO:
                            overwriteFileResponse = null;
                    }
                }
                File fileDestination = new File(moduleDirectory, file.getName());
                boolean doMove;
                if (fileDestination.exists())
                {
                    if (overwriteFileResponse == null)
                    {
                        String message = eNodeBundle.getString("replacingModule"); //NOI18N
                        message += "\n\n" + file.getName(); //NOI18N
                        String title = bundle.getString("confirm"); //NOI18N
                        
                        int result = JOptionPane.showOptionDialog(ENodeHelper.getActiveFrame(), message, title, 
                            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, 
                            null, OverwriteFileResponse.values(), OverwriteFileResponse.YES);

                        // A closed dialog returns a negative index and is treated as CANCEL. Any
                        // other index refers to the values() array passed as the options.
                        if (result >= 0)
                        {
                            overwriteFileResponse = OverwriteFileResponse.values()[result];
                        }
                        else
                        {
                            overwriteFileResponse = OverwriteFileResponse.CANCEL;
                        }
                    }

                    switch (overwriteFileResponse)
                    {
                        case YES:
                        case YES_TO_ALL:
                            doMove = true;
                            break;
                        default:
                            doMove = false;
                            break;
                    }

                    if (doMove)
                    {
                        // The old reference is dropped before the new file is checked. If the
                        // check or the copy fails, the file on disk is unchanged, so the final
                        // rescan loads it again and reports it as new.
                        unloadFile(file.getName());
                    }
                }
                else
                {
                    doMove = true;
                }
                
                
                if (doMove)
                {
                    try
                    {
                        // check that the file can be loaded as a module, before moving it.
                        getAndCheckJARReferenceFromFile(file);

                        try
                        {
                            // The replaced file is moved to backup/ under its name plus a
                            // timestamp. If the same name and timestamp already exist there, the
                            // older backup is overwritten.
                            if (fileDestination.isFile())
                            {
                                File backupDirectory = new File(moduleDirectory, "backup"); //NOI18N
                                backupDirectory.mkdirs();
                                String newName = file.getName()+"_"+ENode.FILE_DATE_FORMAT.format(new Date()); //NOI18N
                                Files.move(fileDestination.toPath(), new File(backupDirectory, newName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                            }
                            
                            // COPY_ATTRIBUTES keeps the source's modification time. The rescan
                            // compares that time with what it stored, so this matters for
                            // detecting changes.
                            Files.copy(file.toPath(), fileDestination.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                        }
                        catch (IOException ex)
                        {
                            String message = bundle.getString("mmErrorImportingModuleTitle")+"\n"+file.getName() + "\n" + ex.getLocalizedMessage(); //NOI18N
                            ENodeLogger.generateErrorMessageAndLog(null, message, Level.WARNING, ex);
                        }
                    }
                    catch (ENodeCheckedException ex)
                    {
                        JOptionPane.showMessageDialog(
                                null,
                                bundle.getString("mmInvalidModuleFile")
                                + "\n" + ex.toString() + "\n" + file.toString(), //NOI18N
                                bundle.getString("mmErrorImportingModuleTitle"), //NOI18N
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }

        // The list returned holds the new or changed modules found by this rescan, not only the
        // files passed in.
        return scanAndLoadJarDirectory();
    }

       
    /**
     * Scan the file to see if it contains a module class and if so return a
     * new ENodeModuleJARReference for it. Throw an exception if it is invalid
     * @param file JAR file to check
     * @return JAR reference for the module in the file
     * @throws ENodeCheckedException if the file is not a valid module
     */
    private ENodeModuleJARReference getAndCheckJARReferenceFromFile(File file)
    throws ENodeCheckedException
    {
        try
        {
            ENodeClassLoader eNodeClassLoader = getClassLoader(file);
            // URLClassLoader delegates to its parent first. A class with this name on the
            // application class path would therefore be loaded instead of the one in the JAR.
            Class moduleClass = eNodeClassLoader.getClassLoader().loadClass(MODULE_CLASS_NAME);
            
            if (!IENodeModule.class.isAssignableFrom(moduleClass))
            {
                String message = eNodeBundle.getString("DOES NOT MATCH MODULE INTERFACE"); //NOI18N
                ENodeLogger.log(Level.WARNING, message + "   " + file.getAbsolutePath()); //NOI18N

                throw new ENodeCheckedException(new ENodeErrorMessage(message));
            }
            else
            {
                IENodeModule module = (IENodeModule)moduleClass.getConstructor().newInstance();

                // Verify that the type(s) match
                ENodeTreeNodeType treeNodeType = module.getTreeNode().getENodeTreeNodeType();
                boolean isDevice =  module.getENodeModuleInformation().isDevice();
                boolean implementsDevice =  module instanceof IENodeDeviceModule;
                
                // Only two combinations pass this check. An ADH application must not be flagged as
                // a device. A device must have a device tree node type, be flagged as a device and
                // implement IENodeDeviceModule.
                if (!((treeNodeType == ENodeTreeNodeType.TREENODE_ADH_APPLICATION && !isDevice) ||
                    (treeNodeType == ENodeTreeNodeType.TREENODE_DEVICE && isDevice && implementsDevice)))
                {
                    String message = MessageFormat.format(eNodeBundle.getString("inconsistantModuleType"), isDevice, treeNodeType, implementsDevice);
                    ENodeLogger.log(Level.WARNING, message + "    " + file.getAbsolutePath());
                    throw new ENodeCheckedException(new ENodeErrorMessage(message));
                }
                

                ENodeModuleJARReference jarReference = new ENodeModuleJARReference(file, moduleClass, module, eNodeClassLoader);
                if (eNodeProjectSettings.getDisabledModuleIDStringList().contains(jarReference.getENodeModuleInformation().getModuleID().getSaveID()))
                {
                    jarReference.setEnabled(false);
                }
                
                return jarReference;
            }
        }
        catch (ClassNotFoundException ex)
        {
            ENodeLogger.log(Level.WARNING, ex.toString()+"\n"+file.getAbsolutePath());
            throw new ENodeCheckedException(new ENodeErrorMessage("", ex));
        }
        catch (Throwable ex)
        {
            ENodeLogger.log(Level.WARNING, MessageFormat.format(eNodeBundle.getString("ERROR LOADING MODULE {0}"), file.getAbsolutePath()), ex); //NOI18N
            throw new ENodeCheckedException(new ENodeErrorMessage("", ex));
        }
    }


    /**
     * Scan the designer module directory for ENode design deliverables. These are stored as JAR files.
     * @return modules which are new or modified since the previous scan
     */
    public ArrayList<ENodeModuleJARReference> scanAndLoadJarDirectory()
    {
        File moduleDirectory = rentaNixSettings.getModuleLibraryDirectory();

        // scan the contents of the folder for jar files
        File[] jarFiles = moduleDirectory.listFiles(candidate -> candidate.getName().toLowerCase().endsWith(".jar"));

        // The snapshot is taken before stale entries are removed. A JAR that is reloaded after a
        // change is therefore missing from the snapshot and is reported as new or modified.
        ArrayList<ENodeModuleJARReference> previouslyKnownModules = (ArrayList<ENodeModuleJARReference>)knownModules.clone();
        invalidModules.clear();
        // forget modules whose JAR file was replaced or deleted since it was loaded
        knownModules.removeIf(jarReference -> jarReference.getModificationTime() != jarReference.getJarFile().lastModified());

        // loop through jar files and process each of them into an
        // ENodeModuleInformation object
        for (File file : jarFiles)
        {
            try
            {
                boolean contains = false;
                for (ENodeModuleJARReference existingRef : knownModules)
                {
                    if (existingRef.getJarFile().equals(file))
                    {
                        if (existingRef.getModificationTime() == file.lastModified())
                        {
                            contains = true;
                        }
                    }
                }
                
                // Only files with no matching unchanged reference are opened. A failure puts the
                // file in invalidModules, which is rebuilt on every scan.
                if (!contains)
                {
                    ENodeModuleJARReference jarReference = getAndCheckJARReferenceFromFile(file);
                    if (!knownModules.contains(jarReference))
                    {
                        knownModules.add(jarReference);
                    }
                }
            }
            catch (ENodeCheckedException ex)
            {
                invalidModules.add(new ENodeModuleLoadingManager.InvalidModule(file, ex));
            }
        }

        ArrayList<ENodeModuleJARReference> highestVersionJarReferences = new ArrayList<>();
        for (ENodeModuleJARReference jarReference : knownModules)
        {
            // check that this is the highest version number of all for the same module
            boolean thisIsHighestVersionNumber = true;
            for (ENodeModuleJARReference otherRef : knownModules)
            {
                if (jarReference != otherRef)
                {
                    if (jarReference.getENodeModuleInformation().getModuleID().equals(otherRef.getENodeModuleInformation().getModuleID()))
                    {
                        // The comparison is strict, so two JARs with the same module ID and the
                        // same version are both kept.
                        if (jarReference.getENodeModuleInformation().getModuleVersion() < otherRef.getENodeModuleInformation().getModuleVersion())
                        {
                            thisIsHighestVersionNumber = false;
                            break;
                        }
                    }
                }
            }
            if (ACCEPT_MULTIPLE_VERSIONS_OF_SAME_MODULE  ||  thisIsHighestVersionNumber)
            {
                highestVersionJarReferences.add(jarReference);
            }
            else
            {
                olderVersionModules.add(jarReference);
            }
        }

        // Replace knownModules with the ordered list of reduced JAR references
        knownModules.clear();
        knownModules.addAll(highestVersionJarReferences);
        // A null comparator sorts by natural order, so ENodeModuleJARReference must implement
        // Comparable or this throws ClassCastException.
        knownModules.sort(null);
        
        // Work out which modules are new
        ArrayList<ENodeModuleJARReference> newOrModifiedModules = new ArrayList<>();
        for (ENodeModuleJARReference knownModule : knownModules)
        {
            if (!previouslyKnownModules.contains(knownModule))
            {
                newOrModifiedModules.add(knownModule);
            }
        }
        return newOrModifiedModules;
    }

    /**
     * Return a list of the information instances of all known modules.
     * @return all module instances
     */
    public ArrayList<IENodeModule> getAllInformationModules()
    {
        ArrayList<IENodeModule> moduleList = new ArrayList<>();
        for (ENodeModuleJARReference jarReference : knownModules)
        {
            moduleList.add(jarReference.getInformationInstance());
        }
        return moduleList;
    }

    /**
     * Get a list of enabled module IDs.
     * @return list of enabled module IDs
     */
    public ArrayList<ENodeModuleID> getEnabledModuleIDs()
    {
       ArrayList<ENodeModuleID> enabledList = new ArrayList<>();
        for (ENodeModuleJARReference jarReference : knownModules)
        {
            if (jarReference.isEnabled())
            {
                enabledList.add(jarReference.getENodeModuleInformation().getModuleID());
            }
        }
        return enabledList;
    }

    /**
     * Get a list of enabled device modules.
     * @return list of enabled device module JAR references
     */
    public ArrayList<ENodeModuleJARReference> getEnabledDeviceReferences()
    {
        ArrayList<ENodeModuleJARReference> enabledList = new ArrayList<>();

        for (ENodeModuleJARReference jarReference : getAllDeviceReferences())
        {
            if(jarReference.isEnabled())
            {
                enabledList.add(jarReference);
            }
        }
        return enabledList;
    }

    public ArrayList<ENodeModuleJARReference> getEnabledADHApplicationReferences()
    {
        ArrayList<ENodeModuleJARReference> enabledList = new ArrayList<>();

        for (ENodeModuleJARReference jarReference : getAllADHApplicationReferences())
        {
            if(jarReference.isEnabled())
            {
                enabledList.add(jarReference);
            }
        }
        return enabledList;
    }
    
    /**
     * Get a list of all device modules
     * @return all device modules
     */
    public ArrayList<ENodeModuleJARReference> getAllDeviceReferences()
    {
        ArrayList<ENodeModuleJARReference> knownDevices = new ArrayList<>();
        for (ENodeModuleJARReference ref : knownModules)
        {
            if (ref.getENodeModuleInformation().isDevice())
            {
                knownDevices.add(ref);
            }
        }
        return knownDevices;
    }

    
    public ArrayList<ENodeModuleJARReference> getAllADHApplicationReferences()
    {
        ArrayList<ENodeModuleJARReference> knownApps = new ArrayList<>();

        for (ENodeModuleJARReference ref : knownModules)
        {
            if (ref.getENodeModuleInformation().isADHApplication())
            {
                knownApps.add(ref);
            }
        }

        return knownApps;
    }
    
    /**
     * The candidates are collected when this method is called. Each get() call then creates a new
     * instance from the next candidate in best-match order and returns null once all have been
     * tried. Because a scan keeps only the highest version of each module, there is usually at
     * most one candidate.
     */
    Supplier<IENodeModule> getModules(String moduleIDSaveID, int moduleVersion)
    {
        final ArrayList<Integer> knownVersions = new ArrayList<>();
        final ArrayList<ENodeModuleJARReference> jarReferenceListWithSameModuleID = new ArrayList<>();

        for (ENodeModuleJARReference ref : knownModules)
        {
            if (ref.getENodeModuleInformation().getModuleID().getSaveID().equals(moduleIDSaveID))
            {
                jarReferenceListWithSameModuleID.add(ref);
                knownVersions.add(ref.getENodeModuleInformation().getModuleVersion());
            }
        }

        jarReferenceListWithSameModuleID.sort(getBestMatchModuleVersionComparator(moduleVersion));

        return new Supplier<IENodeModule>()
        {
            private int currentIndex = -1;

            @Override
            public IENodeModule get()
            {
                if (currentIndex+1 < jarReferenceListWithSameModuleID.size())
                {
                    ++currentIndex;
                    return jarReferenceListWithSameModuleID.get(currentIndex).newUninitialisedInstance();
                }
                else
                {
                    return null;
                }
            }
        };
    }

    private Comparator<ENodeModuleJARReference> getBestMatchModuleVersionComparator(int desiredVersion)
    {
        return new Comparator<ENodeModuleJARReference>()
        {
            @Override
            public int compare(ENodeModuleJARReference o1, ENodeModuleJARReference o2)
            {
                ENodeModuleInformation info1 = o1.getENodeModuleInformation();
                ENodeModuleInformation info2 = o2.getENodeModuleInformation();
                // If both versions are at or above the desired version, the closer one sorts
                // first. If either is below, the higher one sorts first. For example, with desired
                // version 5 and versions 3, 4, 5, 7 and 9, the order is 5, 7, 9, 4, 3.
                int diff1 = info1.getModuleVersion() - desiredVersion;
                int diff2 = info2.getModuleVersion() - desiredVersion;

                // if both are at or above desiredVersion, the one closest to it sorts first
                if (diff1 >= 0 && diff2 >= 0)
                {
                    return diff1 - diff2;
                }
                else
                {
                    // otherwise the higher version of the two sorts first
                    return diff2 - diff1;
                }
            }
        };
    }
    

    public static class InvalidModule
    {
        private final File file;
        private final ENodeCheckedException reason;
        public InvalidModule(File file, ENodeCheckedException reason)
        {
            this.file = file;
            this.reason = reason;
        }

        public File getFile()
        {
            return file;
        }

        public ENodeCheckedException getReason()
        {
            return reason;
        }
    }

    
    /**
     * Get a class loader for the indicated JAR file.
     * @param jarFile a JAR file to load
     * @return class loader for the JAR file contents
     * @throws Exception any error is an indication that the JAR is invalid
     */
    private static ENodeClassLoader getClassLoader(File jarFile) throws Exception
    {
        // The whole JAR is read into memory before the stream closes, so the class loader keeps no
        // open handle on the file.
        try (FileInputStream fileInputStream = new FileInputStream(jarFile))
        {
            return new ENodeModuleLoadingManager.ENodeClassLoader(fileInputStream);
        }
    }
    

    public static class ENodeUserDocument
    {
        private final String fullFileName;
        private final byte[] data;

        public ENodeUserDocument(String fullFileName, byte[] data)
        {
            this.fullFileName = fullFileName;
            this.data = data;
        }

        public String getFullFileName()
        {
            return fullFileName;
        }

        /**
         * The name is everything after the last '/'; without a slash it is the whole string. For
         * example, "/userdocs/a/b.pdf" gives "b.pdf".
         */
        public String getFileName()
        {
            return fullFileName.substring(fullFileName.lastIndexOf('/') + 1);
        }

        /**
         * Each call returns a fresh stream over the same byte array.
         */
        public InputStream newInputStream()
        {
            return new ByteArrayInputStream(data);
        }
    }


    /**
     * Object and associated parts to load an ENode module from a JAR file.
     */
    public static class ENodeClassLoader
    {
        private final URLClassLoader classLoader;
        private final ArrayList<ENodeUserDocument> userDocuments = new ArrayList<>();

        public URLClassLoader getClassLoader()
        {
            return classLoader;
        }

        public ArrayList<ENodeUserDocument> getUserDocuments()
        {
            return userDocuments;
        }


        /**
         * Create object from InputStream. The JAR stream entries are loaded
         * into memory and served from there.
         * @param jarInputStream external input stream
         * @throws IOException 
         */
        public ENodeClassLoader(InputStream jarInputStream) throws IOException
        {
            final Map<String, byte[]> map = new HashMap<>();
            try (JarInputStream jarStream = new JarInputStream(jarInputStream))
            {
                for (;;)
                {
                    JarEntry entry = jarStream.getNextJarEntry();
                    if (entry == null)
                    {
                        break;
                    }
                    // getSize is -1 when the size is unknown. Reading then starts with a 1024-byte
                    // buffer that doubles each time it fills. For example, an unknown 3000-byte
                    // entry grows 1024 → 2048 → 4096 and is then trimmed to 3000. An entry whose
                    // size is known fills its buffer exactly, so it doubles once and is trimmed
                    // back.
                    int entrySize = (int)entry.getSize();
                    byte[] data = new byte[entrySize > 0 ? entrySize : 1024];
                    int totalRead = 0;

                    for (;;)
                    {
                        int count = jarStream.read(data, totalRead, data.length - totalRead);
                        if (count <= 0)
                        {
                            break;
                        }
                        totalRead += count;
                        if (data.length == totalRead)
                        {
                            data = Arrays.copyOf(data, data.length * 2);
                        }
                    }

                    if (totalRead != data.length)
                    {
                        data = Arrays.copyOf(data, totalRead);
                    }
                    // The key starts with '/' to match URL.getFile() for names resolved against
                    // the "/" base URL. For example, "a/B.class" is looked up as "/a/B.class".
                    String stringURL = "/" + entry.getName();

                    // Directory entries under userdocs/ are not listed as documents. Every entry,
                    // documents included, also goes into the map, so it stays reachable as a
                    // class-loader resource.
                    if (entry.getName().startsWith("userdocs/"))
                    {
                        if (!entry.getName().endsWith("/"))
                        {
                            userDocuments.add(new ENodeUserDocument(stringURL, data));
                        }
                    }

                    map.put(stringURL, data);
                }
            }

            // Now create a class loader to access these entries using a fake
            // protocol needed to create the URLs and open connections
            URL url = new URL("x-buffer", null, -1, "/", new URLStreamHandler() //NOI18N
            {
                @Override
                protected URLConnection openConnection(URL u) throws IOException
                {
                    byte[] data = map.get(u.getFile());

                    if (data == null)
                    {
                        throw new FileNotFoundException(u.getFile());
                    }

                    return new URLConnection(u)
                    {
                        @Override
                        public void connect() throws IOException
                        {
                        }

                        @Override
                        public InputStream getInputStream() throws IOException
                        {
                            return new ByteArrayInputStream(data);
                        }
                    };
                }
            });

            // This loader has the default parent, the system class loader.
            classLoader = new URLClassLoader(new URL[] { url });
        }
    }
}
