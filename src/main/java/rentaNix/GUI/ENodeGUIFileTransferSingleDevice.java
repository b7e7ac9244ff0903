package rentaNix.GUI;

import rentaNix.main.ENodeMain;

import enode.common.interfac.IENodeDeviceModule;

import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * One row of the file transfer dialog ({@link ENodeGUIFileTransferDialog}): the device, the status of its
 * transfer, the progress of the whole transfer and of the file being sent, the Send and Reboot toggles, and
 * the buttons to change the device settings and to open the local configuration folder.
 * <p>
 * The panel only shows; the dialog binds the actions to the buttons and drives status, progress bars and
 * background colour.
 */
public class ENodeGUIFileTransferSingleDevice extends JPanel
{
    /**
     * Initialised as a field so it is set before the constructor body runs; initComponents reads
     * it, and getString throws MissingResourceException for a missing key.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /**
     * Creates the row; {@link #initialise(IENodeDeviceModule)} then names the device.
     */
    public ENodeGUIFileTransferSingleDevice()
    {
        // Builds every component before the dialog can call initialise or the getters.
        initComponents();
    }

    /**
     * Shows which device this row is for.
     *
     * @param device the device the files go to
     */
    public void initialise(IENodeDeviceModule device)
    {
        // The device and its tree node must be non-null. The full location goes into the tooltip
        // too, so it stays readable when the label is narrower than its text.
        String location = device.getTreeNode().getTreeLocationStringFull();
        jLabelDevice.setText(location);
        jLabelDevice.setToolTipText(location);
    }

    /**
     * Shows the state of the transfer or reboot.
     *
     * @param status the text to show
     */
    public void setStatus(String status)
    {
        // The tooltip carries the same text because a long status is cut off at the row's width.
        jLabelStatus.setText(status);
        jLabelStatus.setToolTipText(status);
    }

    /**
     * Lays out and repaints the status after it changed.
     */
    public void setRepaint()
    {
        // The status text may change length, so both the label and the panel are laid out again
        // before repainting. Repainting alone would keep the old size.
        jLabelStatus.revalidate();
        jLabelStatus.repaint();
        revalidate();
        repaint();
    }

    public JButton getjButtonChangeSettings()
    {
        return jButtonChangeSettings;
    }

    public JButton getjButtonOpenConfiguration()
    {
        return jButtonOpenConfiguration;
    }

    /**
     * @return the progress of the whole transfer to the device
     */
    public JProgressBar getjProgressBarTotal()
    {
        return jProgressBarTotal;
    }

    /**
     * @return the progress of the file being sent
     */
    public JProgressBar getjProgressBarFile()
    {
        return jProgressBarFile;
    }

    public JToggleButton getjToggleButtonSendingFiles()
    {
        return jToggleButtonSendingFiles;
    }

    public JToggleButton getjToggleButtonReboot()
    {
        return jToggleButtonReboot;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelDevice = new JLabel();
        jLabelStatus = new JLabel();
        jLabelTotal = new JLabel();
        jProgressBarTotal = new JProgressBar();
        jLabelFile = new JLabel();
        jProgressBarFile = new JProgressBar();
        jToggleButtonSendingFiles = new JToggleButton();
        jToggleButtonReboot = new JToggleButton();
        jButtonChangeSettings = new JButton();
        jButtonOpenConfiguration = new JButton();

        jLabelDevice.setName("jLabelDevice"); // NOI18N
        // Derived from the label's own font so the family and size still follow the look and feel;
        // only the weight changes.
        jLabelDevice.setFont(jLabelDevice.getFont().deriveFont(Font.BOLD));

        jLabelStatus.setName("jLabelStatus"); // NOI18N

        jLabelTotal.setName("jLabelTotal"); // NOI18N
        jLabelTotal.setText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jLabelTotal.text")); // NOI18N

        jProgressBarTotal.setName("jProgressBarTotal"); // NOI18N
        // Draws the percentage inside the bar, which the dialog does not set as text.
        jProgressBarTotal.setStringPainted(true);

        jLabelFile.setName("jLabelFile"); // NOI18N
        jLabelFile.setText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jLabelFile.text")); // NOI18N

        jProgressBarFile.setName("jProgressBarFile"); // NOI18N
        jProgressBarFile.setStringPainted(true);

        jToggleButtonSendingFiles.setName("jToggleButtonSendingFiles"); // NOI18N
        jToggleButtonSendingFiles.setText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jToggleButtonSendingFiles.text")); // NOI18N
        jToggleButtonSendingFiles.setToolTipText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jToggleButtonSendingFiles.toolTipText")); // NOI18N

        jToggleButtonReboot.setName("jToggleButtonReboot"); // NOI18N
        jToggleButtonReboot.setText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jToggleButtonReboot.text")); // NOI18N
        jToggleButtonReboot.setToolTipText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jToggleButtonReboot.toolTipText")); // NOI18N

        jButtonChangeSettings.setName("jButtonChangeSettings"); // NOI18N
        jButtonChangeSettings.setText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jButtonChangeSettings.text")); // NOI18N

        jButtonOpenConfiguration.setName("jButtonOpenConfiguration"); // NOI18N
        jButtonOpenConfiguration.setText(eNodeBundle.getString("ENodeGUIFileTransferSingleDevice.jButtonOpenConfiguration.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The device label, status label and both bars take any extra width, while the buttons
        // keep their preferred size. The Total and File labels share a column so both bars start
        // at the same x, with 300 as their preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelDevice, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonChangeSettings)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOpenConfiguration))
                    .addComponent(jLabelStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTotal)
                            .addComponent(jLabelFile))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jProgressBarTotal, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addComponent(jProgressBarFile, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jToggleButtonSendingFiles)
                            .addComponent(jToggleButtonReboot))))
                .addContainerGap())
        );
        // Both toggles get the width of the wider one, so their column does not jump between
        // translations or texts.
        layout.linkSize(SwingConstants.HORIZONTAL, jToggleButtonSendingFiles, jToggleButtonReboot);
        // Rows are centred: device with its two buttons, then the status, then the Total bar
        // beside the Send toggle, and the File bar beside the Reboot toggle. The bars are held at
        // their preferred height so extra space never stretches them vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelDevice)
                    .addComponent(jButtonChangeSettings)
                    .addComponent(jButtonOpenConfiguration))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelStatus)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelTotal)
                    .addComponent(jProgressBarTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jToggleButtonSendingFiles))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelFile)
                    .addComponent(jProgressBarFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jToggleButtonReboot))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonChangeSettings;
    private JButton jButtonOpenConfiguration;
    private JLabel jLabelDevice;
    private JLabel jLabelFile;
    private JLabel jLabelStatus;
    private JLabel jLabelTotal;
    private JProgressBar jProgressBarFile;
    private JProgressBar jProgressBarTotal;
    private JToggleButton jToggleButtonReboot;
    private JToggleButton jToggleButtonSendingFiles;
    // End of variables declaration
}
