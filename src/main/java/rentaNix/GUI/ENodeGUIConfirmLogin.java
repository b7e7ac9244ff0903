package rentaNix.GUI;

import rentaNix.main.ENodeMain;
import rentaNix.user.ENodeUserManager;

import enode.common.generic.ENodeHelper;

import java.awt.Color;
import java.awt.Frame;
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

/**
 * Asks the logged-in user for the password again, when a module wants the login confirmed (module event
 * {@code LOGIN}) before it goes on.
 * <p>
 * The dialog is modal: after {@code setVisible(true)} returns, {@link #isAccepted()} tells whether the user
 * pressed OK with the right password. A wrong password leaves the dialog open; Cancel, Escape or closing the
 * window refuse the confirmation.
 */
public class ENodeGUIConfirmLogin extends JDialog
{
    /**
     * Labels and title come from the application's resource bundle. A missing key makes getString
     * throw MissingResourceException while the dialog is being built.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final ENodeUserManager eNodeUserManager;
    /**
     * Starts false and is set only by a correct password, so every other way of closing leaves it
     * false.
     */
    private boolean accepted = false;

    /**
     * Creates the login confirmation for the user logged in.
     *
     * @param parent           the main window
     * @param eNodeUserManager the user manager, holding the logged-in user
     * @param message          the module's reason for asking, or null for the standard text
     */
    public ENodeGUIConfirmLogin(Frame parent, ENodeUserManager eNodeUserManager, String message)
    {
        // The dialog is modal, so the caller's setVisible(true) blocks until dispose(). The caller
        // can read isAccepted() right after that.
        super(parent, true);
        this.eNodeUserManager = eNodeUserManager;
        initComponents();

        // Null keeps the standard text that initComponents has just set, which is why
        // initComponents must run first.
        if (message != null)
        {
            jLabelMessage.setText(message);
        }
        // A user must be logged in, because getUserLoggedIn() is dereferenced here. The field is
        // read-only, so only the password can be typed.
        jTextFieldUsername.setText(eNodeUserManager.getUserLoggedIn().getUsername());
        // Hidden until the first wrong password. GroupLayout leaves hidden components out, so the
        // first pack() makes no room for the label.
        jLabelWrongPassword.setVisible(false);

        // OK only runs the check. The dialog stays open until the password is right.
        jButtonOK.addActionListener(ae -> requestConfirm());
        // Cancel and Escape cannot change accepted, which is private and set only in
        // requestConfirm. Closing this way always refuses.
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter presses OK, so it runs the same check.
        getRootPane().setDefaultButton(jButtonOK);

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * @return true if the user pressed OK with the password of the logged-in user
     */
    public boolean isAccepted()
    {
        return accepted;
    }

    /**
     * Checks the password typed: closes the dialog if it is right, otherwise says so and lets the user try again.
     */
    private void requestConfirm()
    {
        // The check itself is left to the user manager. An empty field reaches it as an empty
        // string.
        if (eNodeUserManager.confirmLogin(new String(jPasswordField.getPassword())))
        {
            // Set before dispose(), because dispose() ends the modal wait and the caller reads
            // accepted next.
            accepted = true;
            dispose();
        }
        else
        {
            // Show the error, clear the field and put the caret back in it, so the next try starts
            // from an empty field.
            jLabelWrongPassword.setVisible(true);
            jPasswordField.setText("");
            jPasswordField.requestFocusInWindow();
            // Pack again so the dialog grows to fit the label that has just become visible.
            pack();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelMessage = new JLabel();
        jLabelUsername = new JLabel();
        jTextFieldUsername = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordField = new JPasswordField();
        jLabelWrongPassword = new JLabel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing the window disposes it without going through requestConfirm, so accepted stays
        // false.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIConfirmLogin.title")); // NOI18N
        setLocationByPlatform(true);
        setResizable(false);

        jLabelMessage.setName("jLabelMessage"); // NOI18N
        jLabelMessage.setText(eNodeBundle.getString("ENodeGUIConfirmLogin.jLabelMessage.text")); // NOI18N

        jLabelUsername.setName("jLabelUsername"); // NOI18N
        jLabelUsername.setText(eNodeBundle.getString("ENodeGUIConfirmLogin.jLabelUsername.text")); // NOI18N
        jLabelUsername.setLabelFor(jTextFieldUsername);

        jTextFieldUsername.setName("jTextFieldUsername"); // NOI18N
        jTextFieldUsername.setEditable(false);
        jTextFieldUsername.setColumns(20);

        jLabelPassword.setName("jLabelPassword"); // NOI18N
        jLabelPassword.setText(eNodeBundle.getString("ENodeGUIConfirmLogin.jLabelPassword.text")); // NOI18N
        jLabelPassword.setLabelFor(jPasswordField);

        jPasswordField.setName("jPasswordField"); // NOI18N
        jPasswordField.setColumns(20);

        jLabelWrongPassword.setName("jLabelWrongPassword"); // NOI18N
        jLabelWrongPassword.setForeground(Color.RED);
        jLabelWrongPassword.setText(eNodeBundle.getString("ENodeGUIConfirmLogin.jLabelWrongPassword.text")); // NOI18N

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIConfirmLogin.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIConfirmLogin.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMessage)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUsername)
                            .addComponent(jLabelPassword))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldUsername, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPasswordField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jLabelWrongPassword)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // OK and Cancel get the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelWrongPassword)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelMessage;
    private JLabel jLabelPassword;
    private JLabel jLabelUsername;
    private JLabel jLabelWrongPassword;
    private JPasswordField jPasswordField;
    private JTextField jTextFieldUsername;
    // End of variables declaration
}
