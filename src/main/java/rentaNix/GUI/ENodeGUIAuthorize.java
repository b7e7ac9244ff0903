package rentaNix.GUI;

import rentaNix.main.ENodeMain;

import enode.common.generic.ENodeHelper;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import tope.Device;

/**
 * Asks for the user name and password of a discovered device before it is rebooted
 * ({@code Tope.reboot(index, name, password)}).
 * <p>
 * After the dialog has closed, {@link #Okflag} tells whether the user pressed OK; {@link #name} and
 * {@link #password} then hold what was entered.
 */
public class ENodeGUIAuthorize extends JDialog
{
    /**
     * Instance field initialisers run right after super(parent, modal) returns, so the bundle is
     * already set when initComponents() reads it below.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /** True once the user has confirmed with OK. */
    public boolean Okflag = false;

    /** The user name entered (set on OK). */
    public String name;

    /** The password entered (set on OK). */
    public String password;

    /**
     * Creates the login dialog for a device.
     *
     * @param parent the window to show over
     * @param modal  whether the dialog blocks until closed
     * @param device the discovered device to log in to
     */
    public ENodeGUIAuthorize(Frame parent, boolean modal, Device device)
    {
        super(parent, modal);
        // This must come before the setText and listener calls below, which would otherwise find
        // the fields still null.
        initComponents();

        // The bundle pattern gets {0} the model name, {1} the IP address and {2} the MAC address.
        // Because this is a MessageFormat pattern, a literal apostrophe in the text has to be
        // doubled.
        jLabelDevice.setText(MessageFormat.format(eNodeBundle.getString("ENodeGUIAuthorize.jLabelDevice.text"),
                device.getModelName(), device.getIP(), device.getMAC()));

        // This class sets Okflag only in accept(). Closing any other way leaves Okflag false and
        // name and password null.
        jButtonOK.addActionListener(ae -> accept());
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter in either text field confirms the dialog as if OK were pressed.
        getRootPane().setDefaultButton(jButtonOK);

        // pack() comes after the setText above so the dialog is sized for the device text.
        // Centring comes after packing so it uses the final size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Takes the entered user name and password and closes the dialog.
     */
    private void accept()
    {
        // Nothing is checked here. An empty user name or password is passed on as an empty string,
        // never as null.
        name = jTextFieldUsername.getText();
        password = new String(jPasswordFieldPassword.getPassword());
        // This is set after name and password and before dispose(), so a caller that sees Okflag
        // true finds both filled in. For a modal dialog, setVisible(true) returns only once
        // dispose() has hidden it.
        Okflag = true;
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelDevice = new JLabel();
        jLabelMessage = new JLabel();
        jLabelUsername = new JLabel();
        jTextFieldUsername = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordFieldPassword = new JPasswordField();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // The title-bar close button disposes the dialog without calling accept(), so it counts as
        // a cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIAuthorize.title")); // NOI18N
        setResizable(false);

        jLabelDevice.setName("jLabelDevice"); // NOI18N

        jLabelMessage.setName("jLabelMessage"); // NOI18N
        jLabelMessage.setText(eNodeBundle.getString("ENodeGUIAuthorize.jLabelMessage.text")); // NOI18N

        jLabelUsername.setName("jLabelUsername"); // NOI18N
        jLabelUsername.setText(eNodeBundle.getString("ENodeGUIAuthorize.jLabelUsername.text")); // NOI18N
        jLabelUsername.setLabelFor(jTextFieldUsername);

        jTextFieldUsername.setName("jTextFieldUsername"); // NOI18N
        jTextFieldUsername.setColumns(20);

        jLabelPassword.setName("jLabelPassword"); // NOI18N
        jLabelPassword.setText(eNodeBundle.getString("ENodeGUIAuthorize.jLabelPassword.text")); // NOI18N
        jLabelPassword.setLabelFor(jPasswordFieldPassword);

        jPasswordFieldPassword.setName("jPasswordFieldPassword"); // NOI18N
        jPasswordFieldPassword.setColumns(20);

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIAuthorize.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIAuthorize.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDevice)
                    .addComponent(jLabelMessage)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUsername)
                            .addComponent(jLabelPassword))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldUsername, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPasswordFieldPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // OK and Cancel get the same width, that of the wider text.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelDevice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordFieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
    private JLabel jLabelDevice;
    private JLabel jLabelMessage;
    private JLabel jLabelPassword;
    private JLabel jLabelUsername;
    private JPasswordField jPasswordFieldPassword;
    private JTextField jTextFieldUsername;
    // End of variables declaration
}
