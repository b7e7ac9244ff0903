/*
 * Lets the user view and edit the information record of one ADH application. The constructor looks
 * the record up in the module settings manager and checks whether the module is the diagnostics
 * application. It then builds the form, installs the spinner models and hides the diagnostics rows
 * (setUpFields), and loads the current values (showInformation). The record is written in one
 * place only, applyInformation, and only the OK button calls it before disposing. Cancel, Escape
 * and the window's close button all dispose without writing, so the record keeps its old values.
 * In diagnostics mode the diagnostic port and communication link type are also read from and
 * written to the diagnostics application object.
 */
package rentaNix.GUI;

import rentaNix.configuration.ENodeDiagnosticApplication;
import rentaNix.configuration.ENodeDiagnosticApplication.CommunicationLinkType;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;

import java.awt.Component;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The information of one ADH application that goes into the device's application list: name, description,
 * command and consumer port, application class, clock-sync priority and LED; the application ID is shown only.
 * <p>
 * Opened for the device's diagnostics application, it also edits the diagnostic port and the communication link
 * type of that application. OK applies the changes; Cancel discards them.
 */
public class ENodeGUIApplicationInformation extends JDialog
{
    /**
     * Source of every text in the dialog; most keys share the prefix
     * "ENodeGUIApplicationInformation." and the title keys are looked up without it.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    /**
     * Read by showInformation and written only by applyInformation, so it changes only when OK is
     * pressed.
     */
    private final ENodeInformationADHApplication applicationInformation;
    /** The diagnostics application, when the dialog is opened for it; otherwise null. */
    private final ENodeDiagnosticApplication diagnosticApplication;

    /**
     * Creates the dialog for an ADH application.
     *
     * @param parent                     the main window
     * @param eNodeModuleSettingsManager the manager holding the application's information
     * @param module                     the ADH application, or the device's diagnostics application
     * @param treeNode                   the tree node the dialog was opened from (the application's, or the
     *                                   device's for the diagnostics application); its text is in the title
     */
    public ENodeGUIApplicationInformation(Frame parent, ENodeModuleSettingsManager eNodeModuleSettingsManager,
            IENodeModule module, ENodeTreeNode treeNode)
    {
        // Modal, so a caller's setVisible(true) blocks until the dialog is disposed by OK, Cancel,
        // Escape or closing.
        super(parent, true);
        // Looked up for any kind of module, so name, ports, class, priority and LED are edited the
        // same way for the diagnostics application as for an ordinary ADH application.
        this.applicationInformation = eNodeModuleSettingsManager.getApplicationInformation(module);
        // The mode is decided only by the module's runtime type; any other module leaves this
        // null, and every diagnostics-only step below tests for null.
        this.diagnosticApplication = (module instanceof ENodeDiagnosticApplication) ? (ENodeDiagnosticApplication) module : null;
        // The components must exist before the title, the field setup and the loaded values can be
        // put on them.
        initComponents();

        // The title key follows the mode; for example, the diagnostics application opened from a
        // device node with text "D1" gets the "diagnosticsSettings" text, then " - D1". treeNode
        // must not be null, since its text is read here.
        setTitle(eNodeBundle.getString(diagnosticApplication != null ? "diagnosticsSettings" : "applicationInformation")
                + " - " + treeNode.getText());
        // Runs before showInformation so that the loaded values are set into the number models
        // installed here rather than into the spinners' initial models.
        setUpFields();
        // Fills every field from the record, and the diagnostics fields only in diagnostics mode.
        showInformation();

        // OK copies all shown values into the record first and disposes afterwards; reversing the
        // order would not lose the values, but applying them before closing keeps the record
        // complete once the modal call returns.
        jButtonOK.addActionListener(ae ->
        {
            // Writes the fields even when the user changed nothing, so the record afterwards holds
            // exactly what the dialog showed.
            applyInformation();
            // Ends the modal loop; the record already holds the new values.
            dispose();
        });
        // Cancel closes without calling applyInformation, which is what discards the edits.
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        // Escape behaves like Cancel.
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter in any field presses OK and therefore applies the values.
        getRootPane().setDefaultButton(jButtonOK);

        // Packs after setUpFields has hidden the diagnostics rows; GroupLayout by default leaves
        // out invisible components, so the window is sized only for the rows shown.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Puts the number models on the spinners and hides the diagnostics fields unless the dialog is for the
     * diagnostics application.
     */
    private void setUpFields()
    {
        // Ports range from 1 to 65535, the range of a TCP or UDP port without 0.
        ENodeHelper.setSpinnerModelValues(jSpinnerCommandPort, 1, 65535, 1, true, true).reinstall();
        // Same port range as the command port.
        ENodeHelper.setSpinnerModelValues(jSpinnerConsumerPort, 1, 65535, 1, true, true).reinstall();
        // Class, priority and LED range from 0 to 255, so each value fits in one unsigned byte.
        ENodeHelper.setSpinnerModelValues(jSpinnerApplicationClass, 0, 255, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerClockSyncPriority, 0, 255, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerLED, 0, 255, 1, true, true).reinstall();
        // The diagnostic port has the same range as the other ports and, unlike every other
        // spinner here, is also given the default value 3100.
        ENodeHelper.setSpinnerModelValues(jSpinnerDiagnosticPort, 1, 65535, 1, true, true).setDefaultValue(3100).reinstall();

        // The model holds every CommunicationLinkType constant in declaration order, so the
        // selected item is always one of them or null.
        jComboBoxCommunicationLinkType.setModel(new DefaultComboBoxModel<>(CommunicationLinkType.values()));
        // Shows each constant as localized text while the model keeps the enum constants
        // themselves, so applyInformation can cast the selection straight back.
        jComboBoxCommunicationLinkType.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
            {
                // The text key is built from the constant's name: a constant named X is looked up
                // under "ENodeGUIApplicationInformation.linkType.X". Any other value, such as null
                // when nothing is selected, shows a single space so the cell keeps the height of a
                // line of text.
                String text = (value instanceof CommunicationLinkType)
                        ? eNodeBundle.getString("ENodeGUIApplicationInformation.linkType." + ((CommunicationLinkType) value).name())
                        : " ";
                // The text rather than the constant is passed on, so the standard label shows the
                // translation.
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });

        // The diagnostic port row and the link type row are shown only for the diagnostics
        // application; the other spinners stay visible in both modes.
        boolean isDiagnostics = diagnosticApplication != null;
        jLabelDiagnosticPort.setVisible(isDiagnostics);
        jSpinnerDiagnosticPort.setVisible(isDiagnostics);
        jLabelCommunicationLinkType.setVisible(isDiagnostics);
        jComboBoxCommunicationLinkType.setVisible(isDiagnostics);
    }

    /**
     * Shows the current information.
     */
    private void showInformation()
    {
        // Name and description are shown as stored; applyInformation writes back whatever text the
        // fields hold, including an empty string.
        jTextFieldName.setText(applicationInformation.getName());
        jTextFieldDescription.setText(applicationInformation.getDescription());
        // The ID is only displayed as text; applyInformation never writes it back, so the field
        // cannot change it.
        jTextFieldApplicationID.setText(String.valueOf(applicationInformation.getApplicationID()));
        // The port values go into the 1..65535 models installed by setUpFields.
        jSpinnerCommandPort.setValue(applicationInformation.getCommandPort());
        jSpinnerConsumerPort.setValue(applicationInformation.getConsumerPort());
        // Class, priority and LED go into the 0..255 models.
        jSpinnerApplicationClass.setValue(applicationInformation.getApplicationClass());
        jSpinnerClockSyncPriority.setValue(applicationInformation.getClockSyncPriority());
        jSpinnerLED.setValue(applicationInformation.getLED());

        // Only in diagnostics mode is there a second object to read from.
        if (diagnosticApplication != null)
        {
            // Replaces whatever the spinner held before, including its 3100 default, with the
            // application's stored port.
            jSpinnerDiagnosticPort.setValue(diagnosticApplication.getDiagnosticPort());
            // The combo box is not editable, so a value that is not among the constants leaves the
            // current selection unchanged.
            jComboBoxCommunicationLinkType.setSelectedItem(diagnosticApplication.getCommunicationLinkType());
        }
    }

    /**
     * Writes the values shown into the application information (and the diagnostics application).
     */
    private void applyInformation()
    {
        // Each setter takes the shown value as it is; this dialog does not check or trim the text.
        applicationInformation.setName(jTextFieldName.getText());
        applicationInformation.setDescription(jTextFieldDescription.getText());
        // intValue converts the spinner's numeric value to the int the setters take.
        applicationInformation.setCommandPort(intValue(jSpinnerCommandPort));
        applicationInformation.setConsumerPort(intValue(jSpinnerConsumerPort));
        applicationInformation.setApplicationClass(intValue(jSpinnerApplicationClass));
        applicationInformation.setClockSyncPriority(intValue(jSpinnerClockSyncPriority));
        applicationInformation.setLED(intValue(jSpinnerLED));

        // The same null test as in showInformation, so only the diagnostics application is written
        // to.
        if (diagnosticApplication != null)
        {
            // Written from the spinner whose range was set to 1..65535 in setUpFields.
            diagnosticApplication.setDiagnosticPort(intValue(jSpinnerDiagnosticPort));
            // getSelectedItem returns Object; the model holds only CommunicationLinkType
            // constants, so the cast matches any selection.
            diagnosticApplication.setCommunicationLinkType((CommunicationLinkType) jComboBoxCommunicationLinkType.getSelectedItem());
        }
    }

    /**
     * Turns a spinner's value into an int for the setters.
     */
    private static int intValue(JSpinner spinner)
    {
        // getValue returns Object; the cast to Number accepts any numeric model value and intValue
        // drops a fraction, for example 3100.0 becomes 3100.
        return ((Number) spinner.getValue()).intValue();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // All components are created before any is configured, because the labels refer to their
        // fields through setLabelFor and the layout refers to all of them.
        jLabelName = new JLabel();
        jTextFieldName = new JTextField();
        jLabelDescription = new JLabel();
        jTextFieldDescription = new JTextField();
        jLabelApplicationID = new JLabel();
        jTextFieldApplicationID = new JTextField();
        jLabelCommandPort = new JLabel();
        jSpinnerCommandPort = new JSpinner();
        jLabelConsumerPort = new JLabel();
        jSpinnerConsumerPort = new JSpinner();
        jLabelApplicationClass = new JLabel();
        jSpinnerApplicationClass = new JSpinner();
        jLabelClockSyncPriority = new JLabel();
        jSpinnerClockSyncPriority = new JSpinner();
        jLabelLED = new JLabel();
        jSpinnerLED = new JSpinner();
        jLabelDiagnosticPort = new JLabel();
        jSpinnerDiagnosticPort = new JSpinner();
        jLabelCommunicationLinkType = new JLabel();
        jComboBoxCommunicationLinkType = new JComboBox<>();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing the window disposes it without applying, the same as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The platform chooses a first position; the constructor later centres the dialog on its
        // parent.
        setLocationByPlatform(true);

        jLabelName.setName("jLabelName"); // NOI18N
        jLabelName.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelName.text")); // NOI18N
        // Ties the label to its field so mnemonics and assistive technology move to the field.
        jLabelName.setLabelFor(jTextFieldName);

        jTextFieldName.setName("jTextFieldName"); // NOI18N
        // Twenty-five columns set the preferred width of the name field; the layout may stretch
        // it.
        jTextFieldName.setColumns(25);

        jLabelDescription.setName("jLabelDescription"); // NOI18N
        jLabelDescription.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelDescription.text")); // NOI18N
        jLabelDescription.setLabelFor(jTextFieldDescription);

        jTextFieldDescription.setName("jTextFieldDescription"); // NOI18N
        jTextFieldDescription.setColumns(25);

        jLabelApplicationID.setName("jLabelApplicationID"); // NOI18N
        jLabelApplicationID.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelApplicationID.text")); // NOI18N
        jLabelApplicationID.setLabelFor(jTextFieldApplicationID);

        jTextFieldApplicationID.setName("jTextFieldApplicationID"); // NOI18N
        // Read-only because the application ID is shown but never applied.
        jTextFieldApplicationID.setEditable(false);

        jLabelCommandPort.setName("jLabelCommandPort"); // NOI18N
        jLabelCommandPort.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelCommandPort.text")); // NOI18N
        jLabelCommandPort.setLabelFor(jSpinnerCommandPort);

        jSpinnerCommandPort.setName("jSpinnerCommandPort"); // NOI18N

        jLabelConsumerPort.setName("jLabelConsumerPort"); // NOI18N
        jLabelConsumerPort.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelConsumerPort.text")); // NOI18N
        jLabelConsumerPort.setLabelFor(jSpinnerConsumerPort);

        jSpinnerConsumerPort.setName("jSpinnerConsumerPort"); // NOI18N

        jLabelApplicationClass.setName("jLabelApplicationClass"); // NOI18N
        jLabelApplicationClass.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelApplicationClass.text")); // NOI18N
        jLabelApplicationClass.setLabelFor(jSpinnerApplicationClass);

        jSpinnerApplicationClass.setName("jSpinnerApplicationClass"); // NOI18N

        jLabelClockSyncPriority.setName("jLabelClockSyncPriority"); // NOI18N
        jLabelClockSyncPriority.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelClockSyncPriority.text")); // NOI18N
        jLabelClockSyncPriority.setLabelFor(jSpinnerClockSyncPriority);

        jSpinnerClockSyncPriority.setName("jSpinnerClockSyncPriority"); // NOI18N

        jLabelLED.setName("jLabelLED"); // NOI18N
        jLabelLED.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelLED.text")); // NOI18N
        jLabelLED.setLabelFor(jSpinnerLED);

        jSpinnerLED.setName("jSpinnerLED"); // NOI18N

        jLabelDiagnosticPort.setName("jLabelDiagnosticPort"); // NOI18N
        jLabelDiagnosticPort.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelDiagnosticPort.text")); // NOI18N
        jLabelDiagnosticPort.setLabelFor(jSpinnerDiagnosticPort);

        // Its model and visibility are set later by setUpFields.
        jSpinnerDiagnosticPort.setName("jSpinnerDiagnosticPort"); // NOI18N

        jLabelCommunicationLinkType.setName("jLabelCommunicationLinkType"); // NOI18N
        jLabelCommunicationLinkType.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jLabelCommunicationLinkType.text")); // NOI18N
        jLabelCommunicationLinkType.setLabelFor(jComboBoxCommunicationLinkType);

        // Its model and renderer are set later by setUpFields.
        jComboBoxCommunicationLinkType.setName("jComboBoxCommunicationLinkType"); // NOI18N

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIApplicationInformation.jButtonCancel.text")); // NOI18N

        // Two columns, labels on the left and fields on the right, with OK and Cancel at the
        // bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Name and description stretch with the window; the ID field and all spinners keep a
        // preferred width of 80 pixels, and the combo box keeps its own preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelName)
                            .addComponent(jLabelDescription)
                            .addComponent(jLabelApplicationID)
                            .addComponent(jLabelCommandPort)
                            .addComponent(jLabelConsumerPort)
                            .addComponent(jLabelApplicationClass)
                            .addComponent(jLabelClockSyncPriority)
                            .addComponent(jLabelLED)
                            .addComponent(jLabelDiagnosticPort)
                            .addComponent(jLabelCommunicationLinkType))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldDescription, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldApplicationID, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerCommandPort, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerConsumerPort, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerApplicationClass, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerClockSyncPriority, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerLED, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerDiagnosticPort, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxCommunicationLinkType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // Gives OK and Cancel the same width whatever their translated texts.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        // Each label and its field share a baseline row; an 18-pixel gap separates the last row
        // from the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDescription)
                    .addComponent(jTextFieldDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelApplicationID)
                    .addComponent(jTextFieldApplicationID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCommandPort)
                    .addComponent(jSpinnerCommandPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelConsumerPort)
                    .addComponent(jSpinnerConsumerPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelApplicationClass)
                    .addComponent(jSpinnerApplicationClass, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelClockSyncPriority)
                    .addComponent(jSpinnerClockSyncPriority, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLED)
                    .addComponent(jSpinnerLED, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDiagnosticPort)
                    .addComponent(jSpinnerDiagnosticPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCommunicationLinkType)
                    .addComponent(jComboBoxCommunicationLinkType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonCancel;
    private JButton jButtonOK;
    /**
     * Typed by CommunicationLinkType to match the model of enum constants installed by
     * setUpFields.
     */
    private JComboBox<CommunicationLinkType> jComboBoxCommunicationLinkType;
    private JLabel jLabelApplicationClass;
    /**
     * Labels the read-only ID field.
     */
    private JLabel jLabelApplicationID;
    private JLabel jLabelClockSyncPriority;
    private JLabel jLabelCommandPort;
    /**
     * Visible only in diagnostics mode, like its combo box.
     */
    private JLabel jLabelCommunicationLinkType;
    private JLabel jLabelConsumerPort;
    private JLabel jLabelDescription;
    /**
     * Visible only in diagnostics mode, like its spinner.
     */
    private JLabel jLabelDiagnosticPort;
    private JLabel jLabelLED;
    private JLabel jLabelName;
    private JSpinner jSpinnerApplicationClass;
    private JSpinner jSpinnerClockSyncPriority;
    /**
     * Range 1..65535, written by applyInformation as the command port.
     */
    private JSpinner jSpinnerCommandPort;
    private JSpinner jSpinnerConsumerPort;
    /**
     * Range 1..65535 with a default of 3100; read and written only in diagnostics mode.
     */
    private JSpinner jSpinnerDiagnosticPort;
    private JSpinner jSpinnerLED;
    /**
     * Shows the application ID as text and is not editable.
     */
    private JTextField jTextFieldApplicationID;
    private JTextField jTextFieldDescription;
    /**
     * Its text becomes the application's name when OK is pressed.
     */
    private JTextField jTextFieldName;
    // End of variables declaration
}
