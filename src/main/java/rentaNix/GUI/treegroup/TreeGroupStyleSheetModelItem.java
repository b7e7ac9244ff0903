/*
 * Wraps a style sheet as a combo-box entry whose visible text is the sheet's name, followed by the
 * bundle's (DEFAULT) text when it is the default sheet. The flag is fixed at construction, so a
 * change of default needs new entries.
 */
package rentaNix.GUI.treegroup;

import rentaNix.main.ENodeMain;
import rentaNix.treegroup.ENodeTreeGroupStyleSheet;

import java.util.ResourceBundle;

public class TreeGroupStyleSheetModelItem {
    private final ResourceBundle           eNodeBundle           = ENodeMain.getResourceBundle();
    private final ENodeTreeGroupStyleSheet styleSheet;
    private final boolean                  defaultSheet;

    public TreeGroupStyleSheetModelItem(ENodeTreeGroupStyleSheet styleSheet, boolean defaultSheet) {
        this.styleSheet = styleSheet;
        this.defaultSheet = defaultSheet;
    }

    public ENodeTreeGroupStyleSheet getStyleSheet() {
        return this.styleSheet;
    }

    public boolean isDefaultSheet() {
        return this.defaultSheet;
    }

    /**
     * JComboBox renders its entries with toString, so this is the label the user sees.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder( this.styleSheet.getName() );
        if( this.isDefaultSheet() ){
            sb.append( " ");
            sb.append( this.eNodeBundle.getString( "(DEFAULT)" ) );
        }
        return sb.toString();
    }
}
