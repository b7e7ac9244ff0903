package HelpAbout;

import rentaNix.main.ENodeMain;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

//========================================================================
/**  The About box of eNode Designer (Help menu).
 *
 */
//========================================================================
public final class M_HelpAbout
//========================================================================
{
    //------------------------------------------------------------
    private M_HelpAbout()
    //------------------------------------------------------------
    {
    }

    /** Show the modal About box over <code>parent</code>.
     * @param parent the window to show the box over
     */
    //--------------------------------------------------------------------
    public static void showHelpAbout(Component parent)
    //--------------------------------------------------------------------
    {
        ResourceBundle bundle = ENodeMain.getResourceBundle();
        // MessageFormat fills {0} in the bundle text with the running Java version. A single
        // apostrophe in that text is a quote character to MessageFormat, so a literal one must be
        // written twice.
        String text = MessageFormat.format(bundle.getString("M_HelpAbout.text"), System.getProperty("java.version"));
        // The box is modal, so this call returns only after the user closes it.
        JOptionPane.showMessageDialog(parent, text, bundle.getString("M_HelpAbout.title"), JOptionPane.INFORMATION_MESSAGE);
    }
}
