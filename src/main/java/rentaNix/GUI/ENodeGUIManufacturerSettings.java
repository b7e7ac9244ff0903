/*
 * A modal dialog that lets the user pick an image file, shows its path and a scaled-down preview,
 * and writes the pick into the settings object only when OK is pressed. The constructor builds the
 * components, wires the buttons, then seeds the dialog with the stored file. Browse, Clear and the
 * seeding step all go through showSplashScreenImageFile, the one place that updates the chosen
 * file, the Clear button, the path field and the preview together. OK copies that field into the
 * settings and closes; Cancel and Escape close through the shared helper.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;
import rentaNix.main.RentaNixSettings;

import enode.common.generic.ENodeHelper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The manufacturer settings: the splash screen image shown on the login window.
 * <p>
 * OK stores the choice in the platform settings ({@link RentaNixSettings#setSplashScreenImageFile(File)}); the
 * users file, which keeps it, is written by the user manager when the user logs out, exits or saves.
 */
public class ENodeGUIManufacturerSettings extends JDialog
{
    /** Largest size of the preview image. */
    private static final Dimension PREVIEW_SIZE = new Dimension(320, 200);

    /**
     * Field initialisers run before the constructor body, so the bundle is ready when
     * initComponents reads its texts.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final RentaNixSettings rentaNixSettings;
    /**
     * Put into the path field whenever no file is chosen, including after Clear.
     */
    private final String noFileSelectedText;

    /** The splash image chosen in this dialog, null for none. */
    private File splashScreenImageFile;

    /**
     * Creates the manufacturer settings dialog.
     *
     * @param parent             the main window
     * @param rentaNixSettings   the platform settings holding the splash screen image
     * @param noFileSelectedText the text shown when no splash image is set
     */
    public ENodeGUIManufacturerSettings(Frame parent, RentaNixSettings rentaNixSettings, String noFileSelectedText)
    {
        // Modal, so a caller's setVisible(true) blocks until the dialog is disposed.
        super(parent, true);
        this.rentaNixSettings = rentaNixSettings;
        this.noFileSelectedText = noFileSelectedText;
        // Must come before the listener wiring and the seeding below, because the component fields
        // stay null until this call.
        initComponents();

        jButtonBrowse.addActionListener(ae -> requestBrowse());
        // Clear only resets the choice inside the dialog; the stored setting changes only if OK
        // follows.
        jButtonClear.addActionListener(ae -> showSplashScreenImageFile(null));
        jButtonOK.addActionListener(ae ->
        {
            // The chosen file may be null here, which stores "no splash image".
            this.rentaNixSettings.setSplashScreenImageFile(splashScreenImageFile);
            dispose();
        });
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter in the dialog presses OK.
        getRootPane().setDefaultButton(jButtonOK);

        // Shows the stored image as the starting choice; null shows the placeholder text.
        showSplashScreenImageFile(rentaNixSettings.getSplashScreenImageFile());

        // Packed after the seeding, so the size takes in the path text and the preview area.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Lets the user choose an image file.
     */
    private void requestBrowse()
    {
        // Starts in the directory of the current choice (a file is replaced by its parent folder),
        // or the default directory when there is none.
        JFileChooser fileChooser = new JFileChooser(splashScreenImageFile);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Offers only the suffixes that installed ImageIO readers know, so a file matching the
        // filter can normally be previewed.
        fileChooser.setFileFilter(new FileNameExtensionFilter(
                eNodeBundle.getString("ENodeGUIManufacturerSettings.imageFiles.text"), ImageIO.getReaderFileSuffixes()));
        // On cancel the chooser changes nothing and the earlier choice stays.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            showSplashScreenImageFile(fileChooser.getSelectedFile());
        }
    }

    /**
     * Makes the given file the chosen splash image and shows its name and a preview.
     */
    private void showSplashScreenImageFile(File file)
    {
        splashScreenImageFile = file;
        // Clear is enabled only when there is a file to clear.
        jButtonClear.setEnabled(file != null);
        // Both icon and text are reset first, so a preview of an earlier file never stays when the
        // new one cannot be shown.
        jLabelPreview.setIcon(null);
        jLabelPreview.setText(null);

        if (file == null)
        {
            jTextFieldFile.setText(noFileSelectedText);
            return;
        }

        // The path is shown even if the image later fails to load; the file stays chosen either
        // way.
        jTextFieldFile.setText(file.getAbsolutePath());
        try
        {
            // ImageIO.read returns null when no reader accepts the file, and throws IOException
            // when reading fails; both end in the "no preview" text.
            BufferedImage image = ImageIO.read(file);
            if (image != null)
            {
                jLabelPreview.setIcon(new ImageIcon(scaleToPreview(image)));
            }
            else
            {
                jLabelPreview.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.noPreview.text"));
            }
        }
        catch (IOException ex)
        {
            // A failed read is logged and leaves the file chosen, so the user can still confirm it
            // with OK.
            ENodeLogger.log(Level.WARNING, "Failed to read splash screen image " + file.getAbsolutePath(), ex);
            jLabelPreview.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.noPreview.text"));
        }
    }

    /**
     * The image, made smaller when it does not fit the preview area.
     */
    private static Image scaleToPreview(BufferedImage image)
    {
        // Scale is the smallest of 1, 320/width and 200/height; for 1600x900 that is min(1, 0.2,
        // 0.222) = 0.2, giving 320x180. An image of 200x100 gets min(1, 1.6, 2) = 1.
        double scale = Math.min(1.0, Math.min(
                (double) PREVIEW_SIZE.width / image.getWidth(), (double) PREVIEW_SIZE.height / image.getHeight()));
        // Images that already fit are returned unchanged and never enlarged.
        if (scale >= 1.0)
        {
            return image;
        }
        // Floors at 1 so a thin image keeps a drawable size: 3200x5 scales by 0.1 to a height of
        // 0.5, cast to 0, raised to 1.
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        return image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelFile = new JLabel();
        jTextFieldFile = new JTextField();
        jButtonBrowse = new JButton();
        jButtonClear = new JButton();
        jLabelPreview = new JLabel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing by the window button disposes without touching the settings.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIManufacturerSettings.title")); // NOI18N
        setLocationByPlatform(true);

        jLabelFile.setName("jLabelFile"); // NOI18N
        jLabelFile.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.jLabelFile.text")); // NOI18N
        jLabelFile.setLabelFor(jTextFieldFile);

        jTextFieldFile.setName("jTextFieldFile"); // NOI18N
        // Read-only, so the path changes only through Browse and Clear.
        jTextFieldFile.setEditable(false);
        jTextFieldFile.setColumns(30);

        jButtonBrowse.setName("jButtonBrowse"); // NOI18N
        jButtonBrowse.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.jButtonBrowse.text")); // NOI18N

        jButtonClear.setName("jButtonClear"); // NOI18N
        jButtonClear.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.jButtonClear.text")); // NOI18N

        jLabelPreview.setName("jLabelPreview"); // NOI18N
        jLabelPreview.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPreview.setBorder(BorderFactory.createTitledBorder(
                eNodeBundle.getString("ENodeGUIManufacturerSettings.jLabelPreview.border.title"))); // NOI18N
        // The preview area plus room for the titled border: 340x230 for a 320x200 preview.
        jLabelPreview.setPreferredSize(new Dimension(PREVIEW_SIZE.width + 20, PREVIEW_SIZE.height + 30));

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIManufacturerSettings.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The path field and the preview stretch with the dialog width; the OK and Cancel buttons
        // are pushed to the right by the flexible gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonBrowse)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClear))
                    .addComponent(jLabelPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // OK and Cancel get the same width whatever their translated texts.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        // The file row and the button row sit on shared baselines; only the preview grows with the
        // dialog height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFile)
                    .addComponent(jTextFieldFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonBrowse)
                    .addComponent(jButtonClear))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonBrowse;
    private JButton jButtonCancel;
    private JButton jButtonClear;
    private JButton jButtonOK;
    private JLabel jLabelFile;
    private JLabel jLabelPreview;
    private JTextField jTextFieldFile;
    // End of variables declaration
}
