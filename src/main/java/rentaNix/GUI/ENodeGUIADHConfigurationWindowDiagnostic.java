package rentaNix.GUI;

import rentaNix.main.ENodeADHGroup;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeModuleSettingsManager;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * The ADH diagnostics window: the ADH configuration window with one
 * {@link ENodeGUIADHConfigurationTabPanelDiagnostic} per ADH group, showing the group's data points and their
 * live values.
 */
public class ENodeGUIADHConfigurationWindowDiagnostic extends ENodeGUIADHConfigurationWindow
{
    /**
     * Creates the ADH diagnostics window.
     *
     * @param parent                     the main window
     * @param eNodeADHGroupManager       the ADH groups of the project, one tab each
     * @param eNodeDataPointsDatabase    the data points of the project
     * @param projectTree                the project tree, filtered per group by the tabs
     * @param eNodeModuleSettingsManager the module settings (used by the diagnostics)
     */
    public ENodeGUIADHConfigurationWindowDiagnostic(Window parent, ENodeADHGroupManager eNodeADHGroupManager, ENodeDataPointsDatabase eNodeDataPointsDatabase, JTree projectTree, ENodeModuleSettingsManager eNodeModuleSettingsManager)
    {
        super(parent, eNodeADHGroupManager, eNodeDataPointsDatabase, projectTree, eNodeModuleSettingsManager);
    }

    /**
     * Called from the superclass constructor before this constructor's body runs. It may use only
     * superclass fields, which are set by then.
     */
    @Override
    protected JPanel newTabPanel(ENodeADHGroup eNodeADHGroup, ArrayList<Runnable> stoppers)
    {
        // The tab gets this window as its owner, like the plain configuration tab.
        ENodeGUIADHConfigurationTabPanelDiagnostic panel = new ENodeGUIADHConfigurationTabPanelDiagnostic(this,
                eNodeDataPointsDatabase, projectTree, eNodeADHGroup, eNodeADHGroupManager, eNodeModuleSettingsManager);
        // Registering the stopper lets closing the window stop this tab's live-value diagnostics.
        stoppers.add(panel::stopDiagnostics);
        return panel;
    }
}
