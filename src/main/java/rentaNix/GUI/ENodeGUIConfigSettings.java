/*
 * Shows a modal-or-not dialog for one device's network settings and copies the confirmed input
 * into static fields that outlive the dialog. The constructor clears OKflag, builds the form,
 * fills it from the Device and wires the listeners. The DHCP check box turns the three address
 * fields on and off through showDHCP. OK, or Enter through the default button, runs accept, which
 * checks the addresses and then writes every result field before setting OKflag. All instances
 * share the static fields, so only the most recent dialog's result is visible, and the caller must
 * read it after this dialog closes and before another one is opened.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import enode.common.generic.ENodeHelper;
import enode.common.generic.JIpTextField;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import tope.Device;
import tope.Tope;

/**
 * The network settings of a discovered device: DHCP or a fixed IP address, subnet mask and gateway, the host
 * name, and the user name and password that authorise the change. The form starts with what the device reports.
 * <p>
 * The result is left in static fields, read by the caller after the dialog has closed: {@link #OKflag} is true
 * when the user confirmed with OK, and then {@link #dhcp}, {@link #IP}, {@link #subnetMask}, {@link #gateway},
 * {@link #hostname}, {@link #name} and {@link #password} hold the entered values, which the caller sends with
 * {@code Tope.config(...)}.
 */
public class ENodeGUIConfigSettings extends JDialog
{
    /** True when the last dialog was confirmed with OK (reset by every new dialog). */
    public static boolean OKflag = false;

    /** Whether the device takes its address by DHCP. */
    public static boolean dhcp;

    /** The fixed IP address. */
    public static String IP;

    /** The subnet mask. */
    public static String subnetMask;

    /** The default gateway (may be empty). */
    public static String gateway;

    /** The host name. */
    public static String hostname;

    /** The user name that authorises the change. */
    public static String name;

    /** The password that authorises the change. */
    public static String password;

    /**
     * The initializer runs right after super(parent, modal) returns and before the rest of the
     * constructor body, so the bundle is ready when initComponents reads its strings.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /**
     * Creates the network settings dialog for a device.
     *
     * @param parent the window to show over
     * @param modal  whether the dialog blocks until closed
     * @param tope   the discovery client the caller sends the settings with
     * @param device the discovered device whose settings are shown
     */
    public ENodeGUIConfigSettings(Frame parent, boolean modal, Tope tope, Device device)
    {
        super(parent, modal);
        // Cleared before anything else so that closing this dialog without OK never reports a
        // previous dialog's OK; the other static fields keep the last accepted values and are only
        // meaningful while OKflag is true.
        OKflag = false;
        // Must come first: every component field is null until initComponents creates it, and the
        // lines below call methods on them.
        initComponents();

        // The model name and MAC go into the bundle's pattern as MessageFormat arguments 0 and 1,
        // in that order.
        jLabelDevice.setText(MessageFormat.format(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelDevice.text"),
                device.getModelName(), device.getMAC()));
        // The box is set before its ItemListener is added, so no event fires here; that is why
        // showDHCP is called explicitly after the fields are filled.
        jCheckBoxDHCP.setSelected(device.isDHCP());
        jIpTextFieldIPAddress.setText(device.getIP());
        jIpTextFieldSubnetMask.setText(device.getSubnetMask());
        jIpTextFieldGateway.setText(device.getGateway());
        jTextFieldHostName.setText(device.getHostName());
        // Sets the enabled state to match the device's reported DHCP setting; without it all
        // address fields would start enabled even for a DHCP device.
        showDHCP();

        // Fires on both selection and deselection, so the fields follow the box each time it is
        // toggled.
        jCheckBoxDHCP.addItemListener(ie -> showDHCP());
        jButtonOK.addActionListener(ae -> accept());
        // Cancel and Escape close through the helper without going through accept, so OKflag stays
        // false on those paths.
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter anywhere in the dialog presses OK and therefore goes through the same validation
        // in accept.
        getRootPane().setDefaultButton(jButtonOK);

        // pack sizes the dialog to its preferred layout size first, since setLocationRelativeTo
        // centres using the current size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * The address fields can be edited only without DHCP.
     */
    private void showDHCP()
    {
        // Disabling only greys the fields out; their text stays and is still read by accept even
        // when DHCP is chosen.
        boolean fixedAddress = !jCheckBoxDHCP.isSelected();
        jIpTextFieldIPAddress.setEnabled(fixedAddress);
        jIpTextFieldSubnetMask.setEnabled(fixedAddress);
        jIpTextFieldGateway.setEnabled(fixedAddress);
    }

    /**
     * Checks the addresses (needed without DHCP), puts the entered values into the static fields and closes.
     */
    private void accept()
    {
        boolean useDHCP = jCheckBoxDHCP.isSelected();
        // Checks only apply without DHCP: IP and mask must pass isValidIpAddress, while the
        // gateway may be empty or must pass it too. Example: valid IP and mask with an empty
        // gateway makes the inner test true, its negation false, and the whole condition false, so
        // accept goes on.
        if (!useDHCP && (!jIpTextFieldIPAddress.isValidIpAddress() || !jIpTextFieldSubnetMask.isValidIpAddress()
                || !(jIpTextFieldGateway.getText().isEmpty() || jIpTextFieldGateway.isValidIpAddress())))
        {
            // The dialog stays open with the user's entries, and OKflag stays false, so the user
            // can correct the address and press OK again.
            ENodeLogger.generateErrorMessage(this, eNodeBundle.getString("ENodeGUIConfigSettings.invalidAddress.text"));
            return;
        }

        // Stored before OKflag is set, so a caller that sees OKflag true always finds this
        // dialog's values rather than older ones.
        dhcp = useDHCP;
        // Copied even with DHCP on, since the disabled fields still hold the device's reported
        // addresses.
        IP = jIpTextFieldIPAddress.getText();
        subnetMask = jIpTextFieldSubnetMask.getText();
        gateway = jIpTextFieldGateway.getText();
        // Only the host name is trimmed; the address fields, user name and password are taken
        // exactly as entered.
        hostname = jTextFieldHostName.getText().trim();
        name = jTextFieldUsername.getText();
        // getPassword returns a char array, turned into a String here to match the String field
        // the caller reads.
        password = new String(jPasswordFieldPassword.getPassword());
        // Set last, after every result field, then dispose closes the dialog; for a modal dialog
        // the caller's setVisible returns only after this.
        OKflag = true;
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelDevice = new JLabel();
        jCheckBoxDHCP = new JCheckBox();
        jLabelIPAddress = new JLabel();
        jIpTextFieldIPAddress = new JIpTextField();
        jLabelSubnetMask = new JLabel();
        jIpTextFieldSubnetMask = new JIpTextField();
        jLabelGateway = new JLabel();
        jIpTextFieldGateway = new JIpTextField();
        jLabelHostName = new JLabel();
        jTextFieldHostName = new JTextField();
        jPanelAuthorization = new JPanel();
        jLabelUsername = new JLabel();
        jTextFieldUsername = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordFieldPassword = new JPasswordField();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing with the title bar button disposes the dialog without running accept, which is
        // treated the same as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIConfigSettings.title")); // NOI18N
        setResizable(false);

        jLabelDevice.setName("jLabelDevice"); // NOI18N

        jCheckBoxDHCP.setName("jCheckBoxDHCP"); // NOI18N
        jCheckBoxDHCP.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jCheckBoxDHCP.text")); // NOI18N

        jLabelIPAddress.setName("jLabelIPAddress"); // NOI18N
        jLabelIPAddress.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelIPAddress.text")); // NOI18N
        jLabelIPAddress.setLabelFor(jIpTextFieldIPAddress);

        jIpTextFieldIPAddress.setName("jIpTextFieldIPAddress"); // NOI18N

        jLabelSubnetMask.setName("jLabelSubnetMask"); // NOI18N
        jLabelSubnetMask.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelSubnetMask.text")); // NOI18N
        jLabelSubnetMask.setLabelFor(jIpTextFieldSubnetMask);

        jIpTextFieldSubnetMask.setName("jIpTextFieldSubnetMask"); // NOI18N

        jLabelGateway.setName("jLabelGateway"); // NOI18N
        jLabelGateway.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelGateway.text")); // NOI18N
        jLabelGateway.setLabelFor(jIpTextFieldGateway);

        jIpTextFieldGateway.setName("jIpTextFieldGateway"); // NOI18N

        jLabelHostName.setName("jLabelHostName"); // NOI18N
        jLabelHostName.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelHostName.text")); // NOI18N
        jLabelHostName.setLabelFor(jTextFieldHostName);

        jTextFieldHostName.setName("jTextFieldHostName"); // NOI18N
        // Fifteen columns sets the field's preferred width; the layout below may still stretch it.
        jTextFieldHostName.setColumns(15);

        jPanelAuthorization.setName("jPanelAuthorization"); // NOI18N
        // The titled border groups the user name and password that authorise the change, apart
        // from the address settings above.
        jPanelAuthorization.setBorder(BorderFactory.createTitledBorder(
                eNodeBundle.getString("ENodeGUIConfigSettings.jPanelAuthorization.border.title"))); // NOI18N

        jLabelUsername.setName("jLabelUsername"); // NOI18N
        jLabelUsername.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelUsername.text")); // NOI18N
        jLabelUsername.setLabelFor(jTextFieldUsername);

        jTextFieldUsername.setName("jTextFieldUsername"); // NOI18N
        jTextFieldUsername.setColumns(15);

        jLabelPassword.setName("jLabelPassword"); // NOI18N
        jLabelPassword.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jLabelPassword.text")); // NOI18N
        jLabelPassword.setLabelFor(jPasswordFieldPassword);

        jPasswordFieldPassword.setName("jPasswordFieldPassword"); // NOI18N
        jPasswordFieldPassword.setColumns(15);

        // The panel has its own GroupLayout: one column of labels and one column of fields that
        // stretch to the panel's width.
        GroupLayout jPanelAuthorizationLayout = new GroupLayout(jPanelAuthorization);
        jPanelAuthorization.setLayout(jPanelAuthorizationLayout);
        jPanelAuthorizationLayout.setHorizontalGroup(
            jPanelAuthorizationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAuthorizationLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAuthorizationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelUsername)
                    .addComponent(jLabelPassword))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAuthorizationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldUsername, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPasswordFieldPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Label and field in each row share a baseline so the text lines up; the fields keep their
        // preferred height.
        jPanelAuthorizationLayout.setVerticalGroup(
            jPanelAuthorizationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAuthorizationLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAuthorizationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAuthorizationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordFieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIConfigSettings.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels form one column and the address and host name fields a second one; the buttons
        // are pushed right by a gap that grows from 0 to any width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDevice)
                    .addComponent(jCheckBoxDHCP)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelIPAddress)
                            .addComponent(jLabelSubnetMask)
                            .addComponent(jLabelGateway)
                            .addComponent(jLabelHostName))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jIpTextFieldIPAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jIpTextFieldSubnetMask, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jIpTextFieldGateway, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldHostName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jPanelAuthorization, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // OK and Cancel get the same width, the larger of their two preferred widths, whatever the
        // translated texts are.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        // Top to bottom: device line, DHCP box, the four label rows, the authorisation panel at
        // its preferred height, a fixed 18-pixel gap, then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelDevice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxDHCP)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelIPAddress)
                    .addComponent(jIpTextFieldIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSubnetMask)
                    .addComponent(jIpTextFieldSubnetMask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelGateway)
                    .addComponent(jIpTextFieldGateway, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHostName)
                    .addComponent(jTextFieldHostName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelAuthorization, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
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
    private JCheckBox jCheckBoxDHCP;
    private JIpTextField jIpTextFieldGateway;
    /**
     * The three JIpTextField fields supply isValidIpAddress, which accept uses for its address
     * check.
     */
    private JIpTextField jIpTextFieldIPAddress;
    private JIpTextField jIpTextFieldSubnetMask;
    private JLabel jLabelDevice;
    private JLabel jLabelGateway;
    private JLabel jLabelHostName;
    private JLabel jLabelIPAddress;
    private JLabel jLabelPassword;
    private JLabel jLabelSubnetMask;
    private JLabel jLabelUsername;
    private JPanel jPanelAuthorization;
    private JPasswordField jPasswordFieldPassword;
    private JTextField jTextFieldHostName;
    private JTextField jTextFieldUsername;
    // End of variables declaration
}
