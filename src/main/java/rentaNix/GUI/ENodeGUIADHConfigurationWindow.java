package rentaNix.GUI;

import rentaNix.main.ENodeADHGroup;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.generic.ENodeHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;

/**
 * The ADH configuration window: a modal dialog with one tab per ADH group, each tab an
 * {@link ENodeGUIADHConfigurationTabPanel} where the group's data points are mapped.
 * <p>
 * Closing the window stops the diagnostics of every tab. {@link ENodeGUIADHConfigurationWindowDiagnostic}
 * is the same window with diagnostics tabs.
 */
public class ENodeGUIADHConfigurationWindow extends JDialog
{
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    /**
     * One entry per tab, filled while the tabs are built. It is run when the window closes.
     */
    private final ArrayList<Runnable> tabDiagnosticsStoppers = new ArrayList<Runnable>();
    protected final ENodeADHGroupManager eNodeADHGroupManager;
    protected final ENodeDataPointsDatabase eNodeDataPointsDatabase;
    protected final JTree projectTree;
    protected final ENodeModuleSettingsManager eNodeModuleSettingsManager;

    /**
     * Creates the ADH configuration window.
     *
     * @param parent                     the main window
     * @param eNodeADHGroupManager       the ADH groups of the project, one tab each
     * @param eNodeDataPointsDatabase    the data points of the project
     * @param projectTree                the project tree, filtered per group by the tabs
     * @param eNodeModuleSettingsManager the module settings (used by the diagnostics)
     */
    public ENodeGUIADHConfigurationWindow(Window parent, ENodeADHGroupManager eNodeADHGroupManager, ENodeDataPointsDatabase eNodeDataPointsDatabase, JTree projectTree, ENodeModuleSettingsManager eNodeModuleSettingsManager)
    {
        super(parent);
        initComponents();

        ENodeHelper.addEscapeCloseOperation(this);

        // These fields must be set before the loop below, because newTabPanel reads them.
        this.eNodeADHGroupManager = eNodeADHGroupManager;
        this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
        this.projectTree = projectTree;
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;

        // newTabPanel can be overridden and is called from this constructor. An override runs
        // before its subclass constructor body, so it must not rely on subclass fields.
        for (ENodeADHGroup eNodeADHGroup : this.eNodeADHGroupManager.getADHGroupList())
            addADHGroupTab(eNodeADHGroup);

        // With no ADH groups the pane has no tabs and nothing is selected.
        if (jTabbedPane.getTabCount() > 0)
            jTabbedPane.setSelectedIndex(0);

        // Under DISPOSE_ON_CLOSE, windowClosed fires once the dialog is disposed. This is when
        // every tab's diagnostics are stopped.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent we)
            {
                stopDiagnostics();
            }
        });

        // Packed again because the pack in initComponents ran before any tab existed.
        pack();
        setLocationRelativeTo(parent);
    }

    private void addADHGroupTab(ENodeADHGroup eNodeADHGroup)
    {
        jTabbedPane.addTab(eNodeADHGroup.getName(), newTabPanel(eNodeADHGroup, tabDiagnosticsStoppers));
    }

    /**
     * The tab of one ADH group; adds to stoppers what stops the tab's diagnostics.
     */
    protected JPanel newTabPanel(ENodeADHGroup eNodeADHGroup, ArrayList<Runnable> stoppers)
    {
        ENodeGUIADHConfigurationTabPanel panel = new ENodeGUIADHConfigurationTabPanel(this, eNodeDataPointsDatabase,
                projectTree, eNodeADHGroup, eNodeADHGroupManager, eNodeModuleSettingsManager);
        // Binds this panel, so each stopper stops its own tab.
        stoppers.add(panel::stopDiagnostics);
        return panel;
    }

    /** Stop the diagnostics of every tab. */
    private void stopDiagnostics()
    {
        for (Runnable stopper : tabDiagnosticsStoppers)
            stopper.run();
    }

    private void initComponents()
    {
        jTabbedPane = new JTabbedPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The key comes from the runtime class name, so a subclass reads its own title, e.g.
        // "ENodeGUIADHConfigurationWindowDiagnostic.title".
        setTitle(eNodeBundle.getString(getClass().getSimpleName() + ".title")); // NOI18N
        // Blocks input to every other window of the application while open.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        getContentPane().add(jTabbedPane, BorderLayout.CENTER);

        pack();
    }/* initComponents() */

    private JTabbedPane jTabbedPane;

}
