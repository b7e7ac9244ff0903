/*
 * Shows a modal dialog with two tabs: the logged-in user's own settings, and the platform-wide
 * settings. The constructor builds the components, fills the combo boxes, and loads the current
 * values, remembering the selected indices. OK runs applySettings, which checks the password
 * fields and the folder fields first and returns before changing anything if one check fails.
 * Otherwise it writes the changes into the user and RentaNixSettings objects, applies the
 * languages last, and saves both files. The dialog stays open while the input is invalid and
 * closes once it has been applied.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeAvailableLocale;
import rentaNix.main.ENodeFontSize;
import rentaNix.main.ENodeMain;
import rentaNix.main.RentaNixSettings;
import rentaNix.user.ENodeUser;
import rentaNix.user.ENodeUserManager;

import enode.common.generic.ENodeHelper;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;

/**
 * The settings of the logged-in user (preferred language, loading the last project on start-up, password) and
 * the platform settings (default language, font size and folders).
 * <p>
 * OK applies the changes and writes the settings file and the users file; Cancel discards them.
 */
public class ENodeGUIUserSettings extends JDialog
{
    /**
     * Gives every label, title and error text in the dialog. ResourceBundle.getString throws
     * MissingResourceException when a key is absent, so each key built here must exist in the
     * bundle.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    /**
     * Checks the current password, changes the password and preferred language, and saves the
     * users file.
     */
    private final ENodeUserManager eNodeUserManager;
    /**
     * The platform settings that the Platform tab reads and writes, saved by saveToFile once OK
     * succeeds.
     */
    private final RentaNixSettings rentaNixSettings;
    /**
     * Taken once from the user manager at construction. Every user setting the dialog changes is
     * written into this object.
     */
    private final ENodeUser user;

    /** The languages offered, in the order of the language combo boxes (after the "default" item). */
    private final ENodeAvailableLocale[] locales = ENodeAvailableLocale.values();
    /** The font sizes offered, in the order of the font size combo box. */
    private final ENodeFontSize[] fontSizes = ENodeFontSize.values();

    /**
     * Combo index of the preferred language when the dialog opened. Index 0 is the "default" item,
     * so a stored locale at locales[k] is held as k + 1.
     */
    private int initialPreferredLocaleIndex;
    /**
     * Index into locales of the platform default language when the dialog opened, or -1 when it
     * matches none of them. OK writes the language back only when the selection differs from this
     * value.
     */
    private int initialDefaultLocaleIndex;
    /**
     * Index into fontSizes of the stored font size, or -1 when none matches. OK re-applies the
     * font only when the selection differs from this value.
     */
    private int initialFontSizeIndex;

    /**
     * Creates the settings dialog for the user logged in.
     *
     * @param parent           the main window
     * @param eNodeUserManager the user manager, holding the logged-in user
     * @param rentaNixSettings the platform settings
     */
    public ENodeGUIUserSettings(Frame parent, ENodeUserManager eNodeUserManager, RentaNixSettings rentaNixSettings)
    {
        // The second argument makes the dialog modal, so the code that opens it waits until it is
        // closed.
        super(parent, true);
        this.eNodeUserManager = eNodeUserManager;
        this.rentaNixSettings = rentaNixSettings;
        this.user = eNodeUserManager.getUserLoggedIn();
        // Must run first, because every later step uses the components that initComponents
        // creates.
        initComponents();

        // The models must be filled before showSettings, because setSelectedIndex with an index of
        // 0 or more throws IllegalArgumentException on an empty model.
        fillComboBoxes();
        showSettings();

        // Each Browse button opens a folder chooser that writes into its own text field. Nothing
        // is stored until OK.
        jButtonLoggingDirectory.addActionListener(ae -> requestSelectDirectory(jTextFieldLoggingDirectory));
        jButtonModuleLibraryDirectory.addActionListener(ae -> requestSelectDirectory(jTextFieldModuleLibraryDirectory));
        jButtonReportsDirectory.addActionListener(ae -> requestSelectDirectory(jTextFieldReportsDirectory));
        jButtonReportsTemplateDirectory.addActionListener(ae -> requestSelectDirectory(jTextFieldReportsTemplateDirectory));
        // When applySettings returns false, an error has already been shown and the dialog stays
        // open with the user's input intact.
        jButtonOK.addActionListener(ae ->
        {
            if (applySettings())
            {
                dispose();
            }
        });
        // Cancel and Escape close the dialog without calling applySettings, so none of the edits
        // reach the user or the settings.
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter in any field triggers OK, running the same validation as a click.
        getRootPane().setDefaultButton(jButtonOK);

        // pack comes before setLocationRelativeTo, so the dialog is centred over the parent at its
        // final size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Builds three combo models from the enum arrays, so the combo indices map straight onto array
     * positions. The preferred-language list starts with an extra "default" item, shifting its
     * language entries up by one. The default-language list has no such item, so its index equals
     * the array index. For example, with two locales [A, B], the preferred combo holds [default,
     * A, B] and the default combo holds [A, B].
     */
    private void fillComboBoxes()
    {
        DefaultComboBoxModel<String> preferredLocaleModel = new DefaultComboBoxModel<>();
        DefaultComboBoxModel<String> defaultLocaleModel = new DefaultComboBoxModel<>();
        preferredLocaleModel.addElement(eNodeBundle.getString("ENodeGUIUserSettings.localeDefault.text"));
        for (ENodeAvailableLocale locale : locales)
        {
            // The bundle key is built from the enum constant's name, so adding a constant needs a
            // matching key, or getString throws.
            String text = eNodeBundle.getString("ENodeGUIUserSettings.locale." + locale.name() + ".text");
            preferredLocaleModel.addElement(text);
            defaultLocaleModel.addElement(text);
        }
        jComboBoxPreferredLocale.setModel(preferredLocaleModel);
        jComboBoxDefaultLocale.setModel(defaultLocaleModel);

        DefaultComboBoxModel<String> fontSizeModel = new DefaultComboBoxModel<>();
        for (ENodeFontSize fontSize : fontSizes)
        {
            // Items are the enum's toString text. showSettings finds the stored size by comparing
            // against this same text, so the two must agree.
            fontSizeModel.addElement(fontSize.toString());
        }
        jComboBoxFontSize.setModel(fontSizeModel);
    }

    /**
     * Shows the current settings.
     */
    private void showSettings()
    {
        jLabelUsernameValue.setText(user.getUsername());

        // A null or unknown preferred locale makes indexOfLocale return -1, which maps to combo
        // index 0, the "default" item. Otherwise the index is shifted by one: with locales [A, B]
        // and B preferred, indexOfLocale gives 1 and the combo selects 2.
        int localeIndex = indexOfLocale(user.getPreferredLocale());
        initialPreferredLocaleIndex = (localeIndex < 0) ? 0 : localeIndex + 1;
        jComboBoxPreferredLocale.setSelectedIndex(initialPreferredLocaleIndex);

        jCheckBoxLoadLastProject.setSelected(user.isLoadLastProjectOnStartup());

        // No shift here, because this combo has no "default" item. If the stored locale is not
        // listed, the index is -1, and setSelectedIndex(-1) leaves the combo with no selection.
        initialDefaultLocaleIndex = indexOfLocale(rentaNixSettings.getDefaultLocale());
        jComboBoxDefaultLocale.setSelectedIndex(initialDefaultLocaleIndex);

        // The loop does not break, so if two sizes had the same text the last one would be chosen.
        // If none matches, the index stays -1 and no size is shown as selected.
        initialFontSizeIndex = -1;
        for (int i = 0; i < fontSizes.length; i++)
        {
            if (fontSizes[i].toString().equals(rentaNixSettings.getFontSize()))
            {
                initialFontSizeIndex = i;
            }
        }
        jComboBoxFontSize.setSelectedIndex(initialFontSizeIndex);

        // Shows each folder's path as the text that applySettings later compares against the
        // stored File.
        jTextFieldLoggingDirectory.setText(rentaNixSettings.getLoggingDirectory().getPath());
        jTextFieldModuleLibraryDirectory.setText(rentaNixSettings.getModuleLibraryDirectory().getPath());
        jTextFieldReportsDirectory.setText(rentaNixSettings.getDataPointReportsDirectory().getPath());
        jTextFieldReportsTemplateDirectory.setText(rentaNixSettings.getDataPointReportsTemplateDirectory().getPath());
    }

    /**
     * The index in {@link #locales} of the given locale, or -1.
     */
    private int indexOfLocale(Locale locale)
    {
        // Compares with Locale.equals, so the language, country and variant must all match. A null
        // argument never matches, so the result is -1.
        for (int i = 0; i < locales.length; i++)
        {
            if (locales[i].getLocale().equals(locale))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lets the user choose a folder for the given field.
     */
    private void requestSelectDirectory(JTextField textField)
    {
        // The chooser opens at the path already typed in the field.
        JFileChooser fileChooser = new JFileChooser(textField.getText());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an approved choice replaces the field text. Cancelling leaves the field unchanged.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            textField.setText(fileChooser.getSelectedFile().getPath());
        }
    }

    /**
     * Checks the input and, when it is valid, applies it and saves the settings and users files.
     *
     * @return false when the input is invalid (the user has been told why)
     */
    private boolean applySettings()
    {
        // Check the password change
        String currentPassword = new String(jPasswordFieldCurrentPassword.getPassword());
        // Reads all three password fields. Typing in any one of them counts as a request to change
        // the password.
        String newPassword = new String(jPasswordFieldNewPassword.getPassword());
        String confirmPassword = new String(jPasswordFieldConfirmPassword.getPassword());
        // With all three fields empty, the password checks are skipped and the password is left
        // unchanged.
        boolean changePassword = !currentPassword.isEmpty() || !newPassword.isEmpty() || !confirmPassword.isEmpty();
        if (changePassword)
        {
            // The current password is checked first. Then the new password must be non-empty, then
            // the confirmation must match. The first failing check shows its message and returns
            // false.
            if (!eNodeUserManager.confirmLogin(currentPassword))
            {
                showError(eNodeBundle.getString("ENodeGUIUserSettings.wrongPassword.text"));
                return false;
            }
            if (newPassword.isEmpty())
            {
                showError(eNodeBundle.getString("ENodeGUIUserSettings.emptyPassword.text"));
                return false;
            }
            if (!newPassword.equals(confirmPassword))
            {
                showError(eNodeBundle.getString("passwordMismatch"));
                return false;
            }
        }

        // Check the folders
        for (JTextField textField : new JTextField[] {jTextFieldLoggingDirectory, jTextFieldModuleLibraryDirectory,
                jTextFieldReportsDirectory, jTextFieldReportsTemplateDirectory})
        {
            // Whitespace is trimmed. An empty field passes the check and later becomes null,
            // meaning the default folder.
            String path = textField.getText().trim();
            // The check runs for every field before any setter is called, so a single bad folder
            // leaves the user and the settings untouched.
            if (!path.isEmpty() && !new File(path).isDirectory())
            {
                // The rejected path is passed as argument 0 of the bundle's message pattern.
                showError(MessageFormat.format(eNodeBundle.getString("ENodeGUIUserSettings.notADirectory.text"), path));
                return false;
            }
        }

        // User settings
        user.setLoadLastProjectOnStartup(jCheckBoxLoadLastProject.isSelected());
        // Keeps the same username and sets only the new password. This is reached only after all
        // three password checks have passed.
        if (changePassword)
        {
            eNodeUserManager.changeUser(user, user.getUsername(), newPassword);
        }

        // Platform settings
        applyDirectory(jTextFieldLoggingDirectory, rentaNixSettings.getLoggingDirectory(),
                rentaNixSettings::setLoggingDirectory);
        // Each call compares the field with the current folder and calls the setter only for an
        // empty field or a different path.
        applyDirectory(jTextFieldModuleLibraryDirectory, rentaNixSettings.getModuleLibraryDirectory(),
                rentaNixSettings::setModuleLibraryDirectory);
        applyDirectory(jTextFieldReportsDirectory, rentaNixSettings.getDataPointReportsDirectory(),
                rentaNixSettings::setDataPointReportsDirectory);
        applyDirectory(jTextFieldReportsTemplateDirectory, rentaNixSettings.getDataPointReportsTemplateDirectory(),
                rentaNixSettings::setDataPointReportsTemplateDirectory);

        // An index of -1, meaning no size selected, is never applied.
        int fontSizeIndex = jComboBoxFontSize.getSelectedIndex();
        // An unchanged size skips applyFontSize, which would otherwise redraw every open window.
        if (fontSizeIndex >= 0 && fontSizeIndex != initialFontSizeIndex)
        {
            applyFontSize(fontSizes[fontSizeIndex]);
        }

        // The languages last: a change of language refreshes the main window
        int defaultLocaleIndex = jComboBoxDefaultLocale.getSelectedIndex();
        // Unlike the preferred language, a default language with no selection (-1) is never
        // written.
        if (defaultLocaleIndex >= 0 && defaultLocaleIndex != initialDefaultLocaleIndex)
        {
            rentaNixSettings.setDefaultLocale(locales[defaultLocaleIndex].getLocale());
        }
        int preferredLocaleIndex = jComboBoxPreferredLocale.getSelectedIndex();
        // Index 0 is a valid choice here. It maps to null, which resets the user to the platform
        // default. Any other index k maps to locales[k - 1]. With locales [A, B], index 2 stores
        // B.
        if (preferredLocaleIndex != initialPreferredLocaleIndex)
        {
            eNodeUserManager.setPreferredLocale(user, (preferredLocaleIndex <= 0) ? null : locales[preferredLocaleIndex - 1].getLocale());
        }

        // Both files are written only after every change above has been applied to the objects,
        // and only on the successful path.
        rentaNixSettings.saveToFile();
        eNodeUserManager.saveToFile();
        return true;
    }

    /**
     * Gives the setter the folder named in the field when it differs from the current one; an empty field gives
     * null, which means the default folder.
     */
    private static void applyDirectory(JTextField textField, File current, Consumer<File> setter)
    {
        // Empty text always calls the setter with null, even when the folder is already the
        // default. Non-empty text is compared with File.equals, which compares abstract pathnames,
        // so "logs" and an absolute path to the same folder count as different.
        String path = textField.getText().trim();
        if (path.isEmpty())
        {
            setter.accept(null);
        }
        else if (!new File(path).equals(current))
        {
            setter.accept(new File(path));
        }
    }

    /**
     * Stores the font size and applies it to the user interface, including the windows already open.
     */
    private void applyFontSize(ENodeFontSize fontSize)
    {
        // The size is stored as the enum's toString text, which is the same form showSettings
        // matches on at the next opening.
        rentaNixSettings.setFontSize(fontSize.toString());
        // The new font keeps the name and style of the look-and-feel's TextPane font and changes
        // only the point size, taken from the ENodeFontSize value.
        Font defaultFont = UIManager.getDefaults().getFont("TextPane.font");
        // Wrapping the font in FontUIResource marks it as a look-and-feel default, so
        // updateComponentTreeUI can replace it in components that have not set their own font.
        RentaNixSettings.setUIFont(new FontUIResource(defaultFont.getFontName(), defaultFont.getStyle(), fontSize.getSize()));
        // Every window the application has open, including this dialog and the main window, is
        // re-laid out with the new UI defaults.
        for (Window window : Window.getWindows())
        {
            SwingUtilities.updateComponentTreeUI(window);
        }
        // Resizes this dialog to fit its components at the new font size.
        pack();
    }

    private void showError(String message)
    {
        // Parented to this dialog, so the modal message appears over it. The title comes from the
        // shared "error" key.
        JOptionPane.showMessageDialog(this, message, eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // Creates every component, sets the bundle texts and names, and builds three GroupLayouts:
        // one for the password panel, one for each tab, and one for the dialog with the tabs above
        // the OK and Cancel buttons.
        jTabbedPane = new JTabbedPane();
        jPanelUser = new JPanel();
        jLabelUsername = new JLabel();
        jLabelUsernameValue = new JLabel();
        jLabelPreferredLocale = new JLabel();
        jComboBoxPreferredLocale = new JComboBox<>();
        jCheckBoxLoadLastProject = new JCheckBox();
        jPanelPassword = new JPanel();
        jLabelCurrentPassword = new JLabel();
        jPasswordFieldCurrentPassword = new JPasswordField();
        jLabelNewPassword = new JLabel();
        jPasswordFieldNewPassword = new JPasswordField();
        jLabelConfirmPassword = new JLabel();
        jPasswordFieldConfirmPassword = new JPasswordField();
        jPanelPlatform = new JPanel();
        jLabelDefaultLocale = new JLabel();
        jComboBoxDefaultLocale = new JComboBox<>();
        jLabelFontSize = new JLabel();
        jComboBoxFontSize = new JComboBox<>();
        jLabelLoggingDirectory = new JLabel();
        jTextFieldLoggingDirectory = new JTextField();
        jButtonLoggingDirectory = new JButton();
        jLabelModuleLibraryDirectory = new JLabel();
        jTextFieldModuleLibraryDirectory = new JTextField();
        jButtonModuleLibraryDirectory = new JButton();
        jLabelReportsDirectory = new JLabel();
        jTextFieldReportsDirectory = new JTextField();
        jButtonReportsDirectory = new JButton();
        jLabelReportsTemplateDirectory = new JLabel();
        jTextFieldReportsTemplateDirectory = new JTextField();
        jButtonReportsTemplateDirectory = new JButton();
        jLabelRestartNote = new JLabel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing the window frame disposes the dialog the same way Cancel does, without applying
        // anything.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIUserSettings.title")); // NOI18N
        // The constructor later calls setLocationRelativeTo, which sets the final position.
        setLocationByPlatform(true);

        jTabbedPane.setName("jTabbedPane"); // NOI18N

        // <editor-fold defaultstate="collapsed" desc="User tab">
        jPanelUser.setName("jPanelUser"); // NOI18N

        jLabelUsername.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelUsername.text")); // NOI18N

        jLabelUsernameValue.setName("jLabelUsernameValue"); // NOI18N
        // Shows the username in bold, since it can be read here but not edited.
        jLabelUsernameValue.setFont(jLabelUsernameValue.getFont().deriveFont(Font.BOLD));

        jLabelPreferredLocale.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelPreferredLocale.text")); // NOI18N
        // setLabelFor ties each label to its field, so a mnemonic on the label moves the focus to
        // that field.
        jLabelPreferredLocale.setLabelFor(jComboBoxPreferredLocale);

        jComboBoxPreferredLocale.setName("jComboBoxPreferredLocale"); // NOI18N

        jCheckBoxLoadLastProject.setName("jCheckBoxLoadLastProject"); // NOI18N
        jCheckBoxLoadLastProject.setText(eNodeBundle.getString("ENodeGUIUserSettings.jCheckBoxLoadLastProject.text")); // NOI18N

        jPanelPassword.setName("jPanelPassword"); // NOI18N
        jPanelPassword.setBorder(BorderFactory.createTitledBorder(
                eNodeBundle.getString("ENodeGUIUserSettings.jPanelPassword.border.title"))); // NOI18N

        jLabelCurrentPassword.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelCurrentPassword.text")); // NOI18N
        jLabelCurrentPassword.setLabelFor(jPasswordFieldCurrentPassword);

        jPasswordFieldCurrentPassword.setName("jPasswordFieldCurrentPassword"); // NOI18N
        // 16 columns sets the fields' preferred width. The layout stretches them further when the
        // panel grows.
        jPasswordFieldCurrentPassword.setColumns(16);

        jLabelNewPassword.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelNewPassword.text")); // NOI18N
        jLabelNewPassword.setLabelFor(jPasswordFieldNewPassword);

        jPasswordFieldNewPassword.setName("jPasswordFieldNewPassword"); // NOI18N
        jPasswordFieldNewPassword.setColumns(16);

        jLabelConfirmPassword.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelConfirmPassword.text")); // NOI18N
        jLabelConfirmPassword.setLabelFor(jPasswordFieldConfirmPassword);

        jPasswordFieldConfirmPassword.setName("jPasswordFieldConfirmPassword"); // NOI18N
        jPasswordFieldConfirmPassword.setColumns(16);

        // Two columns: the labels on the left and the password fields on the right, each row
        // aligned on the text baseline.
        GroupLayout jPanelPasswordLayout = new GroupLayout(jPanelPassword);
        jPanelPassword.setLayout(jPanelPasswordLayout);
        jPanelPasswordLayout.setHorizontalGroup(
            jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPasswordLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelCurrentPassword)
                    .addComponent(jLabelNewPassword)
                    .addComponent(jLabelConfirmPassword))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPasswordFieldCurrentPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPasswordFieldNewPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPasswordFieldConfirmPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The rows are separated by related-component gaps, and each field keeps its preferred
        // height.
        jPanelPasswordLayout.setVerticalGroup(
            jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPasswordLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCurrentPassword)
                    .addComponent(jPasswordFieldCurrentPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelNewPassword)
                    .addComponent(jPasswordFieldNewPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPasswordLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelConfirmPassword)
                    .addComponent(jPasswordFieldConfirmPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The username and preferred-language rows share one label column. The checkbox and the
        // password panel span the full width below them.
        GroupLayout jPanelUserLayout = new GroupLayout(jPanelUser);
        jPanelUser.setLayout(jPanelUserLayout);
        jPanelUserLayout.setHorizontalGroup(
            jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelUserLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelUserLayout.createSequentialGroup()
                        .addGroup(jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUsername)
                            .addComponent(jLabelPreferredLocale))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUsernameValue)
                            .addComponent(jComboBoxPreferredLocale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jCheckBoxLoadLastProject)
                    .addComponent(jPanelPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The trailing gap can grow without limit, so extra height goes below the password panel
        // instead of between the rows.
        jPanelUserLayout.setVerticalGroup(
            jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelUserLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jLabelUsernameValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelUserLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPreferredLocale)
                    .addComponent(jComboBoxPreferredLocale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxLoadLastProject)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The user tab is added first, so it is the one shown when the dialog opens.
        jTabbedPane.addTab(eNodeBundle.getString("ENodeGUIUserSettings.jPanelUser.TabConstraints.tabTitle"), jPanelUser); // NOI18N
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Platform tab">
        jPanelPlatform.setName("jPanelPlatform"); // NOI18N

        jLabelDefaultLocale.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelDefaultLocale.text")); // NOI18N
        jLabelDefaultLocale.setLabelFor(jComboBoxDefaultLocale);

        jComboBoxDefaultLocale.setName("jComboBoxDefaultLocale"); // NOI18N

        jLabelFontSize.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelFontSize.text")); // NOI18N
        jLabelFontSize.setLabelFor(jComboBoxFontSize);

        jComboBoxFontSize.setName("jComboBoxFontSize"); // NOI18N

        jLabelLoggingDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelLoggingDirectory.text")); // NOI18N
        jLabelLoggingDirectory.setLabelFor(jTextFieldLoggingDirectory);
        jTextFieldLoggingDirectory.setName("jTextFieldLoggingDirectory"); // NOI18N
        // Gives the folder fields room for longer paths. Each field stretches while its Browse
        // button keeps its own width.
        jTextFieldLoggingDirectory.setColumns(30);
        jButtonLoggingDirectory.setName("jButtonLoggingDirectory"); // NOI18N
        jButtonLoggingDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jButtonBrowse.text")); // NOI18N

        jLabelModuleLibraryDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelModuleLibraryDirectory.text")); // NOI18N
        jLabelModuleLibraryDirectory.setLabelFor(jTextFieldModuleLibraryDirectory);
        jTextFieldModuleLibraryDirectory.setName("jTextFieldModuleLibraryDirectory"); // NOI18N
        jTextFieldModuleLibraryDirectory.setColumns(30);
        jButtonModuleLibraryDirectory.setName("jButtonModuleLibraryDirectory"); // NOI18N
        jButtonModuleLibraryDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jButtonBrowse.text")); // NOI18N

        jLabelReportsDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelReportsDirectory.text")); // NOI18N
        jLabelReportsDirectory.setLabelFor(jTextFieldReportsDirectory);
        jTextFieldReportsDirectory.setName("jTextFieldReportsDirectory"); // NOI18N
        jTextFieldReportsDirectory.setColumns(30);
        jButtonReportsDirectory.setName("jButtonReportsDirectory"); // NOI18N
        jButtonReportsDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jButtonBrowse.text")); // NOI18N

        jLabelReportsTemplateDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelReportsTemplateDirectory.text")); // NOI18N
        jLabelReportsTemplateDirectory.setLabelFor(jTextFieldReportsTemplateDirectory);
        jTextFieldReportsTemplateDirectory.setName("jTextFieldReportsTemplateDirectory"); // NOI18N
        jTextFieldReportsTemplateDirectory.setColumns(30);
        jButtonReportsTemplateDirectory.setName("jButtonReportsTemplateDirectory"); // NOI18N
        jButtonReportsTemplateDirectory.setText(eNodeBundle.getString("ENodeGUIUserSettings.jButtonBrowse.text")); // NOI18N

        jLabelRestartNote.setName("jLabelRestartNote"); // NOI18N
        // The italic note at the foot of the Platform tab, with its text taken from the bundle.
        jLabelRestartNote.setText(eNodeBundle.getString("ENodeGUIUserSettings.jLabelRestartNote.text")); // NOI18N
        jLabelRestartNote.setFont(jLabelRestartNote.getFont().deriveFont(Font.ITALIC));

        // One label column holds the labels for the languages, font size and folders. The second
        // column holds the two combo boxes and a field-plus-button row for each folder. The
        // restart note spans the full width below.
        GroupLayout jPanelPlatformLayout = new GroupLayout(jPanelPlatform);
        jPanelPlatform.setLayout(jPanelPlatformLayout);
        jPanelPlatformLayout.setHorizontalGroup(
            jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPlatformLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelPlatformLayout.createSequentialGroup()
                        .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDefaultLocale)
                            .addComponent(jLabelFontSize)
                            .addComponent(jLabelLoggingDirectory)
                            .addComponent(jLabelModuleLibraryDirectory)
                            .addComponent(jLabelReportsDirectory)
                            .addComponent(jLabelReportsTemplateDirectory))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxDefaultLocale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxFontSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanelPlatformLayout.createSequentialGroup()
                                .addComponent(jTextFieldLoggingDirectory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonLoggingDirectory))
                            .addGroup(jPanelPlatformLayout.createSequentialGroup()
                                .addComponent(jTextFieldModuleLibraryDirectory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonModuleLibraryDirectory))
                            .addGroup(jPanelPlatformLayout.createSequentialGroup()
                                .addComponent(jTextFieldReportsDirectory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonReportsDirectory))
                            .addGroup(jPanelPlatformLayout.createSequentialGroup()
                                .addComponent(jTextFieldReportsTemplateDirectory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonReportsTemplateDirectory))))
                    .addComponent(jLabelRestartNote))
                .addContainerGap())
        );
        // An unrelated-size gap separates the language and font rows from the folder rows. Each
        // folder row aligns its label, field and button on the baseline.
        jPanelPlatformLayout.setVerticalGroup(
            jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPlatformLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDefaultLocale)
                    .addComponent(jComboBoxDefaultLocale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFontSize)
                    .addComponent(jComboBoxFontSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLoggingDirectory)
                    .addComponent(jTextFieldLoggingDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLoggingDirectory))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelModuleLibraryDirectory)
                    .addComponent(jTextFieldModuleLibraryDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonModuleLibraryDirectory))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelReportsDirectory)
                    .addComponent(jTextFieldReportsDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonReportsDirectory))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPlatformLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelReportsTemplateDirectory)
                    .addComponent(jTextFieldReportsTemplateDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonReportsTemplateDirectory))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelRestartNote)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Added second, so it becomes the second tab.
        jTabbedPane.addTab(eNodeBundle.getString("ENodeGUIUserSettings.jPanelPlatform.TabConstraints.tabTitle"), jPanelPlatform); // NOI18N
        // </editor-fold>

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIUserSettings.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIUserSettings.jButtonCancel.text")); // NOI18N

        // The tabbed pane fills the content pane, and the OK and Cancel buttons sit right-aligned
        // below it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // Gives OK and Cancel the width of the wider of the two, whatever the length of their
        // translated texts.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonCancel;
    /**
     * Each Browse button is wired in the constructor to the folder field on its own row.
     */
    private JButton jButtonLoggingDirectory;
    private JButton jButtonModuleLibraryDirectory;
    private JButton jButtonOK;
    private JButton jButtonReportsDirectory;
    private JButton jButtonReportsTemplateDirectory;
    /**
     * Loaded from and written back to the user object. Unlike the combo boxes, it is written on
     * every successful OK, changed or not.
     */
    private JCheckBox jCheckBoxLoadLastProject;
    /**
     * Its items follow the locales array one to one, with no "default" item.
     */
    private JComboBox<String> jComboBoxDefaultLocale;
    /**
     * Its items follow the fontSizes array one to one.
     */
    private JComboBox<String> jComboBoxFontSize;
    /**
     * Its item 0 is "default", and item k stands for locales[k - 1].
     */
    private JComboBox<String> jComboBoxPreferredLocale;
    private JLabel jLabelConfirmPassword;
    private JLabel jLabelCurrentPassword;
    private JLabel jLabelDefaultLocale;
    private JLabel jLabelFontSize;
    private JLabel jLabelLoggingDirectory;
    private JLabel jLabelModuleLibraryDirectory;
    private JLabel jLabelNewPassword;
    private JLabel jLabelPreferredLocale;
    private JLabel jLabelReportsDirectory;
    private JLabel jLabelReportsTemplateDirectory;
    /**
     * The italic note shown at the foot of the Platform tab.
     */
    private JLabel jLabelRestartNote;
    private JLabel jLabelUsername;
    private JLabel jLabelUsernameValue;
    private JPanel jPanelPassword;
    private JPanel jPanelPlatform;
    private JPanel jPanelUser;
    /**
     * The three password fields are read only in applySettings, where any non-empty one starts a
     * password change.
     */
    private JPasswordField jPasswordFieldConfirmPassword;
    private JPasswordField jPasswordFieldCurrentPassword;
    private JPasswordField jPasswordFieldNewPassword;
    private JTabbedPane jTabbedPane;
    /**
     * The folder text fields. An empty one means the default folder, and any other text must name
     * an existing directory.
     */
    private JTextField jTextFieldLoggingDirectory;
    private JTextField jTextFieldModuleLibraryDirectory;
    private JTextField jTextFieldReportsDirectory;
    private JTextField jTextFieldReportsTemplateDirectory;
    // End of variables declaration
}
