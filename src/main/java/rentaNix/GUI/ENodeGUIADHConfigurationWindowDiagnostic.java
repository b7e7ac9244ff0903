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
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;

/**
 * The ADH diagnostics window: a modal dialog with one tab per ADH group, each tab an
 * {@link ENodeGUIADHConfigurationTabPanelDiagnostic} showing the group's data points and their live values.
 * <p>
 * Closing the window stops the diagnostics of every tab.
 */
public class ENodeGUIADHConfigurationWindowDiagnostic extends JDialog
{
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final ArrayList<ADHGroupAndPanel> adhGroupAndPanelList = new ArrayList<ADHGroupAndPanel>();
    private final ENodeADHGroupManager eNodeADHGroupManager;
    private final ENodeDataPointsDatabase eNodeDataPointsDatabase;
    private final JTree projectTree;
    private final ENodeModuleSettingsManager eNodeModuleSettingsManager;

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
        super(parent);
        initComponents();

        ENodeHelper.addEscapeCloseOperation(this);

        this.eNodeADHGroupManager = eNodeADHGroupManager;
        this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
        this.projectTree = projectTree;
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;

        for (ENodeADHGroup eNodeADHGroup : this.eNodeADHGroupManager.getADHGroupList())
            addADHGroupTab(eNodeADHGroup);

        if (jTabbedPane.getTabCount() > 0)
            jTabbedPane.setSelectedIndex(0);

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent we)
            {
                stopDiagnostics();
            }
        });

        pack();
        setLocationRelativeTo(parent);
    }

    private void addADHGroupTab(ENodeADHGroup eNodeADHGroup)
    {
        ADHGroupAndPanel newPair = new ADHGroupAndPanel(eNodeADHGroup);
        adhGroupAndPanelList.add(newPair);
        jTabbedPane.addTab(eNodeADHGroup.getName(), newPair.panel);
    }

    /** Stop the diagnostics of every tab. */
    private void stopDiagnostics()
    {
        for (ADHGroupAndPanel pair : adhGroupAndPanelList)
            pair.panel.stopDiagnostics();
    }

    class ADHGroupAndPanel
    {
        ENodeADHGroup eNodeADHGroup;
        ENodeGUIADHConfigurationTabPanelDiagnostic panel;

        public ADHGroupAndPanel(ENodeADHGroup eNodeADHGroup)
        {
            this.eNodeADHGroup = eNodeADHGroup;
            this.panel = new ENodeGUIADHConfigurationTabPanelDiagnostic(ENodeGUIADHConfigurationWindowDiagnostic.this,
                    eNodeDataPointsDatabase, projectTree, eNodeADHGroup, eNodeADHGroupManager, eNodeModuleSettingsManager);
        }
    }

    private void initComponents()
    {
        jTabbedPane = new JTabbedPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIADHConfigurationWindowDiagnostic.title")); // NOI18N
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        getContentPane().add(jTabbedPane, BorderLayout.CENTER);

        pack();
    }/* initComponents() */

    private JTabbedPane jTabbedPane;

}
