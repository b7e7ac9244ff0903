package rentaNix.GUI;

import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.events.ENodeModuleEventType;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The login window shown when the program starts and after a logout.
 * <p>
 * It shows the manufacturer's splash image (when one is set) above the username and password fields. Pressing
 * Login fires an {@link ENodeModuleEvent} of type {@link ENodeModuleEventType#CUSTOM_MODULE_EVENT} whose
 * additional objects are the username and the password (both {@code String}). The listener decides: on success it
 * disposes this window, on failure it reports the error and the window stays open for another try.
 * Closing the window ends the program, since no other window is open.
 */
public class ENodeGUIWelcomeScreen extends JFrame
{
    /**
     * Read once per window; every label text below comes from this bundle.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    /**
     * Login notifies listeners in the order they were added.
     */
    private final ArrayList<ENodeModuleEventListener> listeners = new ArrayList<>();

    /**
     * Creates the login window.
     *
     * @param splashImageFile the splash image to show, or null to show the program name instead
     */
    public ENodeGUIWelcomeScreen(File splashImageFile)
    {
        // Must run before showSplashImage, which writes to the splash label created here.
        initComponents();
        showSplashImage(splashImageFile);

        jButtonLogin.addActionListener(ae -> login());
        // Enter in either field presses Login.
        getRootPane().setDefaultButton(jButtonLogin);

        // Packed after the splash image is set, so the window size fits the image. Centring needs
        // the packed size, so it must come after.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Adds a listener that is told when the user presses Login.
     */
    public void addENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Shows the image of the given file in the splash label. Without a file, or when the file cannot be read,
     * the label shows the program name.
     */
    private void showSplashImage(File splashImageFile)
    {
        // The label keeps the program name text set in initComponents.
        if (splashImageFile == null)
        {
            return;
        }

        try
        {
            BufferedImage image = ImageIO.read(splashImageFile);
            // ImageIO returns null, rather than throwing, when no installed reader knows the
            // format.
            if (image != null)
            {
                jLabelSplash.setIcon(new ImageIcon(image));
                // Cleared so that only the image shows, not the program name beside it.
                jLabelSplash.setText(null);
            }
            else
            {
                ENodeLogger.log(Level.WARNING, "Splash screen image has an unknown format: " + splashImageFile.getAbsolutePath());
            }
        }
        catch (IOException ex)
        {
            // A read failure is only logged; the window still opens, showing the program name.
            ENodeLogger.log(Level.WARNING, "Failed to read splash screen image " + splashImageFile.getAbsolutePath(), ex);
        }
    }

    /**
     * Tells the listeners the username and password. If the window is still open afterwards the login failed,
     * so the password is cleared for the next try.
     */
    private void login()
    {
        String username = jTextFieldUsername.getText();
        // The event carries both values as String, so the char array from the field is converted.
        String password = new String(jPasswordFieldPassword.getPassword());

        ENodeModuleEvent event = new ENodeModuleEvent(this, ENodeModuleEventType.CUSTOM_MODULE_EVENT, username, password);
        // Iterates over a copy, so a listener may add or remove listeners during the call without
        // a ConcurrentModificationException.
        for (ENodeModuleEventListener listener : new ArrayList<>(listeners))
        {
            listener.ENodeModuleEventOccured(event);
        }

        // A successful listener disposes this window, which makes it no longer displayable. Only a
        // failed login reaches the reset, ready for the next try.
        if (isDisplayable())
        {
            jPasswordFieldPassword.setText("");
            jPasswordFieldPassword.requestFocusInWindow();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelSplash = new JLabel();
        jSeparator = new JSeparator();
        jLabelUsername = new JLabel();
        jTextFieldUsername = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordFieldPassword = new JPasswordField();
        jButtonLogin = new JButton();

        // This is the only window open at that point, so closing it ends the JVM.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIWelcomeScreen.title")); // NOI18N
        setResizable(false);

        jLabelSplash.setName("jLabelSplash"); // NOI18N
        jLabelSplash.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelSplash.setText(eNodeBundle.getString("ENodeGUIWelcomeScreen.jLabelSplash.text")); // NOI18N
        // Bold at twice the default size, e.g. 12 pt becomes 24 pt.
        jLabelSplash.setFont(jLabelSplash.getFont().deriveFont(Font.BOLD, jLabelSplash.getFont().getSize2D() * 2.0f));

        jSeparator.setName("jSeparator"); // NOI18N

        jLabelUsername.setName("jLabelUsername"); // NOI18N
        jLabelUsername.setText(eNodeBundle.getString("ENodeGUIWelcomeScreen.jLabelUsername.text")); // NOI18N
        jLabelUsername.setLabelFor(jTextFieldUsername);

        jTextFieldUsername.setName("jTextFieldUsername"); // NOI18N
        // Sets the preferred width; the layout keeps both fields at their preferred size.
        jTextFieldUsername.setColumns(20);

        jLabelPassword.setName("jLabelPassword"); // NOI18N
        jLabelPassword.setText(eNodeBundle.getString("ENodeGUIWelcomeScreen.jLabelPassword.text")); // NOI18N
        jLabelPassword.setLabelFor(jPasswordFieldPassword);

        jPasswordFieldPassword.setName("jPasswordFieldPassword"); // NOI18N
        jPasswordFieldPassword.setColumns(20);

        jButtonLogin.setName("jButtonLogin"); // NOI18N
        jButtonLogin.setText(eNodeBundle.getString("ENodeGUIWelcomeScreen.jButtonLogin.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The splash label stretches to the width of the row below it: labels, then fields, then
        // the Login button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelSplash, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUsername)
                            .addComponent(jLabelPassword))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPasswordFieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonLogin)))
                .addContainerGap())
        );
        // The Login button sits on the password row and shares its baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelSplash)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordFieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLogin))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonLogin;
    private JLabel jLabelPassword;
    private JLabel jLabelSplash;
    private JLabel jLabelUsername;
    private JPasswordField jPasswordFieldPassword;
    private JSeparator jSeparator;
    private JTextField jTextFieldUsername;
    // End of variables declaration
}
