/*
 * Holds six yes/no user permissions for the designer platform and tells registered
 * PropertyChangeListeners when a setter changes one of them. saveToXMLElement writes each flag as
 * a child text element of a new element, and loadFromXMLElement reads them back, assigning the
 * fields directly so that no change events fire. copy chains those two methods to duplicate the
 * flags. Listeners are not carried into the copy.
 */
package rentaNix.main;

import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeModuleRestrictions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RentaNixUserRestrictions implements IENodeModuleRestrictions
{
	/**
	 * Defaults for a newly created object: only project tree editing is granted.
	 */
	private boolean canModifyProjectTree = true;
	private boolean canModifyUsers = false;
	private boolean canAccessManufacturerSettings = false;
	private boolean canSendConfigurationFiles = false;
	private boolean canAccessDeviceProjects = false;
	private boolean canViewConfigurationInformation = false;

	public boolean isCanSendConfigurationFiles()
	{
		return canSendConfigurationFiles;
	}

	public void setCanSendConfigurationFiles(boolean canSendConfigirationFiles)
	{
		// The old value is captured before assignment so listeners receive both values.
		// PropertyChangeSupport skips the event when they are equal, so setting true over true
		// notifies no one. Every setter below follows this pattern.
		boolean oldCanSendConfigirationFiles = canSendConfigurationFiles;
		this.canSendConfigurationFiles = canSendConfigirationFiles;
		propertyChangeSupport.firePropertyChange(PROP_CANSENDCONFIGIRATIONFILES, oldCanSendConfigirationFiles, canSendConfigirationFiles);
	}

	public boolean isCanAccessDeviceProjects()
	{
		return canAccessDeviceProjects;
	}

	public void setCanAccessDeviceProjects(boolean canAccessDeviceProjects)
	{
		boolean oldCanAccessDeviceProjects = this.canAccessDeviceProjects;
		this.canAccessDeviceProjects = canAccessDeviceProjects;
		propertyChangeSupport.firePropertyChange(PROP_CANACCESSDEVICEPROJECTS, oldCanAccessDeviceProjects, canAccessDeviceProjects);
	}

	public boolean isCanAccessManufacturerSettings()
	{
		return canAccessManufacturerSettings;
	}

	public void setCanAccessManufacturerSettings(boolean canAccessManufacturerSettings)
	{
		boolean oldCanAccessManufacturerSettings = this.canAccessManufacturerSettings;
		this.canAccessManufacturerSettings = canAccessManufacturerSettings;
		propertyChangeSupport.firePropertyChange(PROP_CANACCESSMANUFACTURERSETTINGS, oldCanAccessManufacturerSettings, canAccessManufacturerSettings);
	}

	/**
	 * Alias that reads the same canModifyUsers flag, so both getters always agree.
	 */
	public boolean isCanChangeUserPermissions()
	{
		return isCanModifyUsers();
	}

	public boolean isCanModifyUsers()
	{
		return canModifyUsers;
	}

	/**
	 * Despite the parameter name, this writes canModifyUsers and reports the change under
	 * PROP_CANMODIFYUSERS.
	 */
	public void setCanModifyUsers(boolean canChangeUserPermissions)
	{
		boolean oldCanChangeUserPermissions = this.canModifyUsers;
		this.canModifyUsers = canChangeUserPermissions;
		propertyChangeSupport.firePropertyChange(PROP_CANMODIFYUSERS, oldCanChangeUserPermissions, canChangeUserPermissions);
	}

	public boolean isCanModifyProjectTree()
	{
		return canModifyProjectTree;
	}

	public void setCanModifyProjectTree(boolean canModifyProjectTree)
	{
		boolean oldCanModifyProjectTree = this.canModifyProjectTree;
		this.canModifyProjectTree = canModifyProjectTree;
		propertyChangeSupport.firePropertyChange(PROP_CANMODIFYPROJECTTREE, oldCanModifyProjectTree, canModifyProjectTree);
	}

	public boolean isCanViewConfigurationInformation()
	{
		return canViewConfigurationInformation;
	}

	public void setCanViewConfigurationInformation(boolean canViewConfigurationInformation)
	{
		boolean oldCanViewConfigurationInformation = this.canViewConfigurationInformation;
		this.canViewConfigurationInformation = canViewConfigurationInformation;
		propertyChangeSupport.firePropertyChange(PROP_CANVIEWCONFIGURATIONINFORMATION, oldCanViewConfigurationInformation, canViewConfigurationInformation);
	}

	/**
	 * Each property name is spelled the same as the XML element name used for that flag in
	 * saveToXMLElement and loadFromXMLElement.
	 */
	public static final String PROP_CANMODIFYPROJECTTREE = "canModifyProjectTree";
	public static final String PROP_CANMODIFYUSERS = "canModifyUsers";
	public static final String PROP_CANACCESSMANUFACTURERSETTINGS = "canAccessManufacturerSettings";
	public static final String PROP_CANACCESSDEVICEPROJECTS = "canAccessDeviceProjects";
	public static final String PROP_CANSENDCONFIGIRATIONFILES = "canSendConfigurationFiles";
	public static final String PROP_CANVIEWCONFIGURATIONINFORMATION = "canViewConfigurationInformation";

	/**
	 * Transient and per instance: listeners registered here are not shared with objects made by
	 * copy().
	 */
	private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public org.w3c.dom.Element saveToXMLElement(Document document)
	{
		// Values are written as "true" or "false" through string concatenation, and
		// loadFromXMLElement parses them back by the same element names.
		Element element = document.createElement("EDPSave");
		XMLHelper.addTextElement(document, element, "canModifyProjectTree", "" + canModifyProjectTree);
		XMLHelper.addTextElement(document, element, "canModifyUsers", "" + canModifyUsers);
		XMLHelper.addTextElement(document, element, "canAccessManufacturerSettings", "" + canAccessManufacturerSettings);
		XMLHelper.addTextElement(document, element, "canSendConfigurationFiles", "" + canSendConfigurationFiles);
		XMLHelper.addTextElement(document, element, "canAccessDeviceProjects", "" + canAccessDeviceProjects);
		XMLHelper.addTextElement(document, element, "canViewConfigurationInformation", "" + canViewConfigurationInformation);
		return element;
	}

	@Override
	public void loadFromXMLElement(org.w3c.dom.Element element)
	{
		// Boolean.valueOf returns true only for "true" in any letter case; any other text, and
		// null, gives false. Loading assigns the fields directly and fires no property change
		// events, so listeners are not told about loaded values.
		canModifyProjectTree = Boolean.valueOf(XMLHelper.getTextElement(element, "canModifyProjectTree"));
		canModifyUsers = Boolean.valueOf(XMLHelper.getTextElement(element, "canModifyUsers"));
		canAccessManufacturerSettings = Boolean.valueOf(XMLHelper.getTextElement(element, "canAccessManufacturerSettings"));
		// An exception while reading any of the last three flags is swallowed. A flag assigned
		// before the failure keeps its new value, and the ones after it keep their previous
		// values. Exceptions from the first three reads are not caught and propagate to the
		// caller.
		try
		{
			canSendConfigurationFiles = Boolean.valueOf(XMLHelper.getTextElement(element, "canSendConfigurationFiles"));
			canAccessDeviceProjects = Boolean.valueOf(XMLHelper.getTextElement(element, "canAccessDeviceProjects"));
			canViewConfigurationInformation = Boolean.valueOf(XMLHelper.getTextElement(element, "canViewConfigurationInformation"));
		} catch (Exception e)
		{
			// failures reading these elements are ignored
		}
	}

	/**
	 * Round-trips through XML: a fresh instance starts with the defaults, and all six saved values
	 * then overwrite them. With input such as canModifyUsers=true, the copy reports true for that
	 * flag and has no listeners.
	 */
	public RentaNixUserRestrictions copy()
	{
		RentaNixUserRestrictions copy = new RentaNixUserRestrictions();
		Element element = saveToXMLElement(XMLHelper.getNewDefaultDocument());
		copy.loadFromXMLElement(element);
		return copy;
	}
}
