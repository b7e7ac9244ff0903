package rentaNix.main;

import enode.common.generic.ENode;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Settings for RentaNix, mostly from the settings file.
 */
public class RentaNixSettings
{

	/**
	 * Helper method to set the font of every font entry in the UIManager.
	 */
	public static void setUIFont(FontUIResource f)
	{
		// Only entries whose current value is a FontUIResource are replaced, so fonts that were
		// set as plain Font objects keep their value.
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value != null && value instanceof FontUIResource)
			{
				UIManager.put(key, f);
			}
		}
	}

	/**
	 * Sets the font size, should be in IDs of ENodeFontSize (next time
	 * settings.saveToFile() called this will update the settings file). This
	 * will NOT update the UIManager font size, use setUIFont for that.
	 */
	public void setFontSize(String fontSize)
	{
		// No check is made here; a value that matches no ENodeFontSize name leaves the UI fonts
		// unchanged when readInFile runs.
		font_size_str = fontSize;
	}

	/**
	 * Returns the font size, is in the form of a string (actually ID for
	 * ENodeFontSize) not any numeric value
	 */
	public String getFontSize()
	{
		return font_size_str;
	}

	/**
	 * The directory where logs should be saved.
	 */
	private File loggingDirectory;
	/**
	 * The default locale of the GUI, as read from the settings file.
	 */
	private Locale defaultLocale;

	/**
	 * The directory where modules are found.
	 */
	private File moduleLibraryDirectory;
	/**
	 * The directory where data point reports should be saved.
	 */
	private File dataPointReportsDirectory;
	/**
	 * The directory where data point reports templates are found.
	 */
	private File dataPointReportsTemplateDirectory;
	/**
	 * Used to help default directories when opening and saving files for
	 * modules.
	 */
	private File lastModuleImportDirectory;
	/**
	 * The active project file, or null if none is set.
	 */
	private File activeProjectFile;
	/**
	 * The splash screen image file name. Empty if no file is set.
	 */
	private String splashScreenImageFilename = "";
	/**
	 * The locale that ENode Designer Platform is set up to currently use.
	 */
	private Locale activeLocale;
	/**
	 * The settings file, set once in the constructor.
	 */
	private final File settingsFile;

	private String font_size_str;

	/**
	 * settingsFile and font_size_str must be set before readInFile, which reads the former and
	 * uses the latter as the fontSize default. Constructing therefore reads the file, rewrites it
	 * and changes the global UIManager fonts.
	 */
	public RentaNixSettings()
	{
		activeProjectFile = null;
		activeLocale = null;
		settingsFile = ENode.getSettingsFile();
		font_size_str = "Small";
		readInFile();
	}

	/**
	 * Set the reports template directory.
	 */
	public void setDataPointReportsTemplateDirectory(File dataPointReportsTemplateDirectory)
	{
		// A non-null value that is not an existing directory is ignored, and the previous value is
		// kept.
		if (dataPointReportsTemplateDirectory == null || dataPointReportsTemplateDirectory.isDirectory())
		{
			this.dataPointReportsTemplateDirectory = dataPointReportsTemplateDirectory;
		}
		// A value equal to the ENode default is stored as null, so it is saved as empty and the
		// getter falls back to the default. File.equals compares paths, so a different spelling of
		// the same directory is kept.
		if (ENode.getDefaultReportsTemplateDirectory().equals(dataPointReportsTemplateDirectory))
		{
			this.dataPointReportsTemplateDirectory = null;
		}
	}

	/**
	 * Get the reports template directory of the current settings. Will return
	 * the file that the settings have set, or the default specified by ENode
	 * if no file has been set.
	 */
	public File getDataPointReportsTemplateDirectory()
	{
		if (dataPointReportsTemplateDirectory != null)
		{
			return dataPointReportsTemplateDirectory;
		} else
		{
			return ENode.getDefaultReportsTemplateDirectory();
		}
	}

	public void saveToFile()
	{
		// Only the locale, the directories and fontSize are persisted; the active project, splash
		// image and active locale are not. An IOException becomes a RuntimeException.
		FileOutputStream outputStream = null;
		try
		{
			Properties properties = new Properties();
			// defaultLocale must be non-null here. Locale.toString uses underscores, e.g. "en_GB",
			// which readInFile turns back into "en-GB".
			properties.setProperty("locale", getDefaultLocale().toString());
			properties.setProperty("loggingDirectory", saveString(loggingDirectory));
			properties.setProperty("moduleLibraryDirectory", saveString(moduleLibraryDirectory));
			properties.setProperty("dataPointReportsDirectory", saveString(dataPointReportsDirectory));
			properties.setProperty("dataPointReportsTemplateDirectory", saveString(dataPointReportsTemplateDirectory));
			properties.setProperty("lastModuleImportDirectory", saveString(lastModuleImportDirectory));
			properties.setProperty("fontSize", font_size_str);
			outputStream = new FileOutputStream(settingsFile);
			ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
			properties.store(outputStream, eNodeBundle.getString("ENODE DESIGNER PLATFORM SETTINGS"));
		} catch (IOException ex)
		{
			throw new RuntimeException(ex);
		} finally
		{
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			} catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}
	}

	public void readInFile()
	{
		// These defaults sit beneath the loaded values, so any key missing from the file still
		// yields a non-null string; an empty string means that directory is not set.
		Properties defaultProperties = new Properties();
		defaultProperties.setProperty("locale", ENodeAvailableLocale.ENGLISH.getLocale().toString());
		defaultProperties.setProperty("loggingDirectory", "");
		defaultProperties.setProperty("moduleLibraryDirectory", "");
		defaultProperties.setProperty("dataPointReportsDirectory", "");
		defaultProperties.setProperty("dataPointReportsTemplateDirectory", "");
		defaultProperties.setProperty("lastModuleImportDirectory", "");
		defaultProperties.setProperty("fontSize", font_size_str);
		Properties properties = new Properties(defaultProperties);
		// A missing or unreadable file is only logged, and the defaults apply; the saveToFile call
		// at the end then creates the file.
		try (FileInputStream inputStream = new FileInputStream(settingsFile))
		{
			properties.load(inputStream);
		} catch (IOException ex)
		{
			ENodeLogger.log(Level.WARNING, "Exception when loading EDP settings. " + ex.toString(), ex);
		}

		// For example, "en_GB" becomes "en-GB" and parses to en_GB. An ill-formed tag yields the
		// root locale, whose empty toString makes the next line fall back to English.
		defaultLocale = Locale.forLanguageTag(properties.getProperty("locale").replace('_', '-'));
		defaultLocale = defaultLocale.toString().isEmpty() ? new Locale(defaultProperties.getProperty("locale")) : defaultLocale;
		loggingDirectory = loadDirectoryIfExists(properties.getProperty("loggingDirectory"));
		moduleLibraryDirectory = loadDirectoryIfExists(properties.getProperty("moduleLibraryDirectory"));
		dataPointReportsDirectory = loadDirectoryIfExists(properties.getProperty("dataPointReportsDirectory"));
		lastModuleImportDirectory = loadDirectoryIfExists(properties.getProperty("lastModuleImportDirectory"));
		setFontSize(properties.getProperty("fontSize"));
		// Set output font
		Font defaultFont = UIManager.getDefaults().getFont("TextPane.font");
		// Loop to find font size

		seachFont:
		for (ENodeFontSize option : ENodeFontSize.values())
		{
			// The names are compared exactly; if none matches, no UI font is changed.
			// TextPane.font must be present in the UIManager defaults.
			if (font_size_str.equals(option.toString()))
			{
				setUIFont(new FontUIResource(defaultFont.getFontName(), defaultFont.getStyle(), option.getSize()));
				break seachFont;
			}
		}
		// Routed through the setter, so a path equal to the ENode default is stored as null.
		setDataPointReportsTemplateDirectory(loadDirectoryIfExists(properties.getProperty("dataPointReportsTemplateDirectory")));
		// Writes back straight away, so directories that no longer exist are replaced by empty
		// entries in the file.
		saveToFile();
	}

	private String saveString(File file)
	{
		if (file == null)
		{
			return "";
		} else
		{
			return file.toString();
		}
	}

	/**
	 * Return a directory if the path points to one, otherwise return null.
	 */
	private File loadDirectoryIfExists(String path)
	{
		// path must be non-null; the defaults in readInFile guarantee this for every key read.
		if (path.isEmpty())
		{
			return null;
		}
		File file = new File(path);
		if (file.exists() && file.isDirectory())
		{
			return file;
		} else
		{
			return null;
		}
	}

	/**
	 * The module library directory, or the ENode default if none is set.
	 */
	public File getModuleLibraryDirectory()
	{
		if (moduleLibraryDirectory != null)
		{
			return moduleLibraryDirectory;
		} else
		{
			return ENode.getDefaultModuleLibraryDirectory();
		}
	}

	public File getLoggingDirectory()
	{
		if (loggingDirectory != null)
		{
			return loggingDirectory;
		} else
		{
			return ENode.getDefaultLoggingDirectory();
		}
	}

	public void setLoggingDirectory(File loggingDirectory)
	{
		if (loggingDirectory == null || loggingDirectory.isDirectory())
		{
			this.loggingDirectory = loggingDirectory;
		}
	}

	public File getLastModuleImportDirectory()
	{
		return lastModuleImportDirectory;
	}

	public void setLastModuleImportDirectory(File lastModuleImportDirectory)
	{
		if (lastModuleImportDirectory == null || lastModuleImportDirectory.isDirectory())
		{
			this.lastModuleImportDirectory = lastModuleImportDirectory;
		}
	}

	public File getSplashScreenImageFile()
	{
		if (splashScreenImageFilename == null || splashScreenImageFilename.isEmpty())
		{
			return null;
		} else
		{
			return new File(splashScreenImageFilename);
		}
	}

	public void setSplashScreenImageFile(File splashScreenImageFile)
	{
		File oldSplashScreenImageFile = getSplashScreenImageFile();
		if (splashScreenImageFile == null)
		{
			splashScreenImageFilename = "";
		} else
		{
			splashScreenImageFilename = splashScreenImageFile.toString();
		}
		// Old and new are compared with equals, so setting the same path fires no event.
		propertyChangeSupport.firePropertyChange(PROP_SPLASHSCREENIMAGEFILE, oldSplashScreenImageFile, getSplashScreenImageFile());
	}

	public void setActiveLocale(Locale newLocale)
	{
		activeLocale = newLocale;
		// Changes the JVM-wide default locale as well as the Swing defaults, fires no property
		// event and is not saved. newLocale must be non-null, since Locale.setDefault rejects
		// null.
		Locale.setDefault(newLocale);
		JOptionPane.setDefaultLocale(newLocale);
		UIManager.getDefaults().setDefaultLocale(newLocale);
	}

	/**
	 * Returns the location of the current project file. If a project file 
	 * is loaded, returns the directory that it is in and otherwise 
	 * returns the default directory
	 */
	public File getProjectDirectory()
	{
		// A relative path is resolved against the working directory first. For example,
		// "projects/../site/plant.xml" gives "<working dir>/site".
		if (getActiveProjectFile() != null)
		{
			//Gets the diretory of the project
			return getActiveProjectFile().toPath().toAbsolutePath().normalize().getParent().toFile();
		} else //Returns the default project directory
		{
			return ENode.getDefaultProjectDirectory();
		}
	}

	public void setModuleLibraryDirectory(File moduleLibraryDirectory)
	{
		if (moduleLibraryDirectory == null || moduleLibraryDirectory.isDirectory())
		{
			this.moduleLibraryDirectory = moduleLibraryDirectory;
		}
	}

	public File getActiveProjectFile()
	{
		return activeProjectFile;
	}

	public void setActiveProjectFile(File activeProjectFile)
	{
		File oldActiveProjectFile = this.activeProjectFile;
		this.activeProjectFile = activeProjectFile;
		propertyChangeSupport.firePropertyChange(PROP_ACTIVEPROJECTFILE, oldActiveProjectFile, activeProjectFile);
	}

	public String getActiveProjectFilename()
	{
		if (activeProjectFile == null)
		{
			return "";
		} else
		{
			return activeProjectFile.toString();
		}
	}

	public Locale getActiveLocale()
	{
		return activeLocale;
	}

	public Locale getDefaultLocale()
	{
		return defaultLocale;
	}

	public void setDefaultLocale(Locale defaultLocale)
	{
		Locale oldDefaultLocale = this.defaultLocale;
		this.defaultLocale = defaultLocale;
		propertyChangeSupport.firePropertyChange(PROP_DEFAULTLOCALE, oldDefaultLocale, defaultLocale);
	}

	/**
	 * Get the saved data point reports directory. If none is set or it does not
	 * exist then get the default ENode data point reports directory.
	 */
	public File getDataPointReportsDirectory()
	{
		// Unlike the other getters, this one checks for a directory on each call, so a directory
		// removed after loading falls back to the default.
		if (dataPointReportsDirectory != null && dataPointReportsDirectory.isDirectory())
		{
			return dataPointReportsDirectory;
		} else
		{
			return ENode.getDefaultReportsDirectory();
		}
	}

	public void setDataPointReportsDirectory(File dataPointReportsDirectory)
	{
		if (dataPointReportsDirectory == null || dataPointReportsDirectory.isDirectory())
		{
			this.dataPointReportsDirectory = dataPointReportsDirectory;
		}
	}

	public static final String PROP_DEFAULTLOCALE = "defaultLocale";
	public static final String PROP_ACTIVEPROJECTFILE = "activeProjectFile";
	public static final String PROP_SPLASHSCREENIMAGEFILE = "splashScreenImageFile";

	private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
