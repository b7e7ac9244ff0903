package rentaNix.GUI;

import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeProjectSettings;

import enode.common.generic.ENodeHelper;
import enode.common.generic.VersionRecords;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Asks for the version record of the project before its configuration files are generated and sent:
 * shows the project's version history, where the user adds a new version (or edits the newest one)
 * and describes it.
 * <p>
 * The dialog is modal: after {@code setVisible(true)} returns, {@link #isCancel()} tells whether the
 * user stopped the sending (Cancel, Escape or closing the window). Changes made to the records stay
 * in the project either way.
 */
public class ENodeGUIAddVersion extends JDialog
{
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final VersionRecords versionRecords;
    /**
     * Starts true, so any way of closing other than OK counts as cancel.
     */
    private boolean cancel = true;

    /**
     * Creates the dialog for the version history of the project.
     *
     * @param parent              the main window
     * @param eNodeProjectSettings the settings of the project, holding its version records
     */
    public ENodeGUIAddVersion(Frame parent, ENodeProjectSettings eNodeProjectSettings)
    {
        // Modal: setVisible(true) returns only after the dialog is disposed, and then the caller
        // reads isCancel().
        super(parent, true);
        this.versionRecords = eNodeProjectSettings.getVersionRecords();
        initComponents();

        // BorderLayout CENTER makes the records panel fill the container's area.
        jPanelVersionHistoryContainer.setLayout(new BorderLayout());
        jPanelVersionHistoryContainer.add(versionRecords.newPanel(), BorderLayout.CENTER);

        // Records are changed in the project's VersionRecords right away. Cancel does not undo
        // them.
        jButtonAddVersion.addActionListener(ae -> versionRecords.addRecord());
        jButtonRemoveVersion.addActionListener(ae -> removeNewestRecord());
        jButtonOK.addActionListener(ae ->
        {
            // Must be set before dispose. dispose lets setVisible return, and the caller then
            // reads the flag.
            cancel = false;
            dispose();
        });
        // Cancel closes without touching the flag, so it stays true.
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter triggers OK, which clears the cancel flag.
        getRootPane().setDefaultButton(jButtonOK);

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * @return true unless the user pressed OK: the configuration files must then not be sent
     */
    public boolean isCancel()
    {
        return cancel;
    }

    /**
     * Takes back the newest record, if it holds no data and is not the only one.
     */
    private void removeNewestRecord()
    {
        // The newest record is the last in the list, so the list must hold at least one record
        // here.
        ArrayList<VersionRecords.SingleVersionRecord> records = versionRecords.getRecords();
        versionRecords.removeRecord(records.get(records.size() - 1));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelMessage = new JLabel();
        jPanelVersionHistoryContainer = new JPanel();
        jButtonAddVersion = new JButton();
        jButtonRemoveVersion = new JButton();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIAddVersion.title")); // NOI18N
        setLocationByPlatform(true);

        jLabelMessage.setName("jLabelMessage"); // NOI18N
        jLabelMessage.setText(eNodeBundle.getString("ENodeGUIAddVersion.jLabelMessage.text")); // NOI18N

        jPanelVersionHistoryContainer.setName("jPanelVersionHistoryContainer"); // NOI18N
        // Preferred 600 x 200. The layout below lets the panel grow with the dialog (maximum
        // Short.MAX_VALUE).
        jPanelVersionHistoryContainer.setPreferredSize(new Dimension(600, 200));

        jButtonAddVersion.setName("jButtonAddVersion"); // NOI18N
        jButtonAddVersion.setText(eNodeBundle.getString("ENodeGUIAddVersion.jButtonAddVersion.text")); // NOI18N

        jButtonRemoveVersion.setName("jButtonRemoveVersion"); // NOI18N
        jButtonRemoveVersion.setText(eNodeBundle.getString("ENodeGUIAddVersion.jButtonRemoveVersion.text")); // NOI18N

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIAddVersion.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIAddVersion.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label, history panel and button row are stacked. The stretching gap after Remove pushes
        // OK and Cancel to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMessage)
                    .addComponent(jPanelVersionHistoryContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddVersion)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveVersion)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // OK and Cancel get the width of the wider of the two.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelVersionHistoryContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAddVersion)
                    .addComponent(jButtonRemoveVersion)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonAddVersion;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonRemoveVersion;
    private JLabel jLabelMessage;
    private JPanel jPanelVersionHistoryContainer;
    // End of variables declaration
}
