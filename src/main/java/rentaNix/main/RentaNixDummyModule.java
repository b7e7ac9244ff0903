/*
 * Acts as a module for the designer platform that supplies its identity record and its
 * user-restriction model. getDefaultModuleRestrictions creates a fresh RentaNixUserRestrictions.
 * getNewRestrictionsPanel takes a restrictions object of that same class and wraps it in a GUI
 * panel for editing, so the two methods are meant to be used together. The module information is
 * built once per instance and returned on every request, so callers share one object.
 */
package rentaNix.main;

import rentaNix.GUI.ENodeGUIDesignerPlatformRestrictionsPanel;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleGlobalSettings;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RentaNixDummyModule implements IENodeModule
{

	/**
	 * Empty body: calling it has no effect on this module.
	 */
	public void updateIPInfomation()
	{
	}

	/**
	 * Leaves the supplied list exactly as passed in; nothing is added or removed.
	 */
	public void getAllPoints(ArrayList<ArrayList<String>> points)
	{
	}

	/**
	 * Built once when the instance is created, with the display name and the fixed arguments
	 * passed to the platform factory; every call to getENodeModuleInformation hands back this same
	 * object.
	 */
	private ENodeModuleInformation eNodeModuleInformation = ENodeModuleInformation.newDeviceInformation("eNode Designer Platform", 1, null, null);

	@Override
	public ENodeModuleInformation getENodeModuleInformation()
	{
		return eNodeModuleInformation;
	}

	@Override
	public IENodeModuleRestrictions getDefaultModuleRestrictions()
	{
		// Each call returns a new object with the class's field defaults: project tree editing on
		// and every other permission off. Changes made to one returned object do not show up in
		// the next.
		return new RentaNixUserRestrictions();
	}

	@Override
	public JPanel getNewRestrictionsPanel(IENodeModuleRestrictions UAC, boolean isLoggedInUser)
	{
		// The argument must be a RentaNixUserRestrictions (or null), since any other
		// IENodeModuleRestrictions fails this cast with a ClassCastException. Objects from
		// getDefaultModuleRestrictions always pass.
		RentaNixUserRestrictions userRestrictions = (RentaNixUserRestrictions) UAC;
		return new ENodeGUIDesignerPlatformRestrictionsPanel(userRestrictions, isLoggedInUser);
	}

	@Override
	public ArrayList<AENodeDataPoint> getDataPoints()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public ENodeModuleMenus getMenus()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public ENodeTreeNode getTreeNode()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public JPanel getPanel()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void initialise()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void addENodeModuleEventListener(ENodeModuleEventListener e)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void removeENodeModuleEventListener(ENodeModuleEventListener e)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Element saveToXMLElement(Document document, IENodeModuleConfigurer eNodeModuleConfigurer)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Empty body, so there is no module setting for this call to persist.
	 */
	@Override
	public void saveModuleSetting()
	{
	}

	@Override
	public void setModuleRestrictions(IENodeModuleRestrictions UAC)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void informDataPointChange(boolean accepted, ENodeModuleEvent event)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void loadFromXMLElement(Element XMLModuleRootElement, IENodeModuleConfigurer eNodeModuleConfigurer)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public IENodeModuleGlobalSettings getDefaultModuleGlobalSettings()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setModuleGlobalSettings(IENodeModuleGlobalSettings settings)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void informENodeDesignerSettingsChanged(IENodeDesignerPlatformInformation edpSettings, boolean firstTime, boolean isLoading)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean shouldRejectMultipleMappingsOfSingleDataPoint()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory, IENodeDesignerPlatformInformation edpSettings)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
