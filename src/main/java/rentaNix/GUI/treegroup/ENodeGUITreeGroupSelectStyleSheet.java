/*
 * A modal dialog in which the user names a tree group and picks one of the manager's style sheets,
 * with a read-only preview of a fresh instance of the selected sheet. The caller shows it and,
 * once setVisible returns, checks wasAccepted before reading getGroupName and
 * getSelectedStyleSheet. The combo box is filled from the manager, with the default sheet marked
 * and selected, and each selection change rebuilds the preview through a new non-editable panel
 * handler. An edit button opens the style-sheet editor, then reloads the list and selects the
 * editor's choice. A copy button, present only when a tree node is given, replaces that node's
 * stored information with a new instance of the selected sheet.
 */
package rentaNix.GUI.treegroup;

import rentaNix.main.ENodeMain;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.treegroup.ENodeTreeGroupStyleSheet;

import enode.common.generic.ENodeHelper;
import enode.common.icons.IconHandler;
import enode.common.treenode.ENodeTreeNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ENodeGUITreeGroupSelectStyleSheet extends javax.swing.JDialog {
    private final ResourceBundle              eNodeBundle                    = ENodeMain.getResourceBundle();
    private final ENodeTreeGroupManager       eNodeTreeGroupManager;
    private final ENodeTreeNode               treeNode;
    /**
     * Holds the entries shown in the combo box. refreshStyleSheets empties and refills it, and
     * both selection methods work through it.
     */
    private final DefaultComboBoxModel <TreeGroupStyleSheetModelItem>  styleSheetComboBoxModel;
    /**
     * Set only by the OK button; cancelling, pressing escape or closing the window leaves it
     * false.
     */
    private       boolean                     wasAccepted =  false;

    public ENodeGUITreeGroupSelectStyleSheet(java.awt.Window parent, ENodeTreeGroupManager eNodeTreeGroupManager, ENodeTreeNode treeNode ) {
        super(parent);

        // Must come first because it creates every Swing field used below. The bundle field is
        // already set at this point, since field initialisers run before the rest of the
        // constructor body.
        this.initComponents();
        this.eNodeTreeGroupManager = eNodeTreeGroupManager;
        this.treeNode = treeNode;

        // With a node, the field starts with the node's custom name. Without one, the label
        // switches to the askGroupName text and the field starts empty.
        if( treeNode != null ){
            this.jTextFieldGroupName.setText( treeNode.getCustomName() );
        }else{
            this.jLabelGroupName.setText( ENodeMain.getResourceBundle().getString( "askGroupName" ) );
            this.jTextFieldGroupName.setText("");
        }

        this.styleSheetComboBoxModel = new DefaultComboBoxModel<>();

        final int EDIT_ICON_HEIGHT = 20;
        this.jButtonEditSheets.setIcon( IconHandler.Edit.newSize(-1, EDIT_ICON_HEIGHT) );

        // Each selection change rebuilds the preview.
        this.jComboBoxStyleSheets.addItemListener( (e) -> this.refreshPreview() );

        ENodeHelper.addCloseOperation( this.jButtonCancel, this );
        this.jButtonOK.addActionListener( (e) -> {
            this.wasAccepted = true;
            ENodeHelper.closeWindow( this );
        } );

        // The editor gets this dialog as its parent and the current sheet. After its setVisible
        // call returns, the list is reloaded so it reflects the manager's current sheets, and the
        // editor's chosen sheet is selected.
        this.jButtonEditSheets.addActionListener( (e) -> {
            ENodeGUITreeGroupEditStyleSheets window = new ENodeGUITreeGroupEditStyleSheets(this, this.eNodeTreeGroupManager );
            window.setSelectedStyleSheet( this.getSelectedStyleSheet() );
            window.setVisible( true );
            this.refreshStyleSheets();
            this.setSelectedStyleSheet( window.getSelectedStyleSheet() );
        });

        this.jButtonCopyDefaultValues.addActionListener( (e) -> {
            // Works on the sheet selected at the moment of the click.
            eNodeTreeGroupManager.setTreeNodeInformation( treeNode, getSelectedStyleSheet().newInstance() );
        });
        this.jButtonCopyDefaultValues.setEnabled( treeNode != null );
        this.jButtonCopyDefaultValues.setVisible( treeNode != null );

        // Loads the manager's sheets into the combo box in place of the placeholder items set by
        // initComponents.
        this.refreshStyleSheets();
        this.pack();

        // Selecting the default again also calls refreshPreview directly, so a preview exists
        // whether or not an item event fired while the list was loading.
        this.setSelectedStyleSheet(eNodeTreeGroupManager.getDefaultStyleSheet());

        ENodeHelper.addEscapeCloseOperation( this );
    }

    /**
     * Returns the raw field text. The panel handler keeps the node's old name when this is empty.
     */
    public String getGroupName(){
        return jTextFieldGroupName.getText();
    }

    /**
     * Null when nothing is selected, as with a manager that has no sheets.
     */
    public ENodeTreeGroupStyleSheet getSelectedStyleSheet(){
        TreeGroupStyleSheetModelItem selectedItem = (TreeGroupStyleSheetModelItem) this.styleSheetComboBoxModel.getSelectedItem();
        return selectedItem == null ? null : selectedItem.getStyleSheet();
    }

    /**
     * Matches by identity rather than equals, so only sheet objects the list was built from are
     * found. When nothing matches, the selection stays as it was, but the preview is still
     * rebuilt.
     */
    public void setSelectedStyleSheet(ENodeTreeGroupStyleSheet styleSheet ){
        for( int index = 0; index < styleSheetComboBoxModel.getSize(); index++ ){
            TreeGroupStyleSheetModelItem modelItem = styleSheetComboBoxModel.getElementAt(index);
            if( modelItem.getStyleSheet() == styleSheet ){
                jComboBoxStyleSheets.setSelectedItem( modelItem );
            }
        }
        this.refreshPreview();
    }

    public boolean wasAccepted(){
        return this.wasAccepted;
    }

    /**
     * Marks and selects the manager's default sheet by identity. removeAllElements clears the
     * model's selection, and DefaultComboBoxModel selects the first element added to an empty
     * model. So when the default is not in the list, the first sheet ends up selected.
     */
    private void refreshStyleSheets(){
        ENodeTreeGroupStyleSheet defaultStyleSheet = this.eNodeTreeGroupManager.getDefaultStyleSheet();
        this.styleSheetComboBoxModel.removeAllElements();
        for( ENodeTreeGroupStyleSheet styleSheet : this.eNodeTreeGroupManager.getStyleSheets() ){
            boolean isDefaultSheet = styleSheet == defaultStyleSheet;
            TreeGroupStyleSheetModelItem styleSheetModelItem = new TreeGroupStyleSheetModelItem( styleSheet, isDefaultSheet );
            this.styleSheetComboBoxModel.addElement( styleSheetModelItem );
            if( isDefaultSheet ){
                this.styleSheetComboBoxModel.setSelectedItem( styleSheetModelItem );
            }
        }
        // Replaces the placeholder model from initComponents on the first call; later calls set
        // the same model again.
        this.jComboBoxStyleSheets.setModel( this.styleSheetComboBoxModel );
    }

    /**
     * Each call discards the old preview and builds a new handler around a fresh instance of the
     * selected sheet, so the preview never touches any node's stored values. Editing is turned
     * off, which disables every field, and the tool column is hidden.
     */
    private void refreshPreview(){
        this.jPanelPreview.removeAll();
        this.jPanelPreview.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.weighty = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;

        ENodeTreeGroupStyleSheet selectedStyleSheet = this.getSelectedStyleSheet();
        if( selectedStyleSheet != null ){
            ENodeGUITreeGroupPanelHandler panelHandler = new ENodeGUITreeGroupPanelHandler( eNodeTreeGroupManager, selectedStyleSheet.newInstance() );
            panelHandler.setEditable(false);
            panelHandler.setShowToolBar( false );
            panelHandler.setTreeNode( this.treeNode );
            // Built explicitly here; getPanel then returns the same filled panel without building
            // it again.
            panelHandler.initialise();
            this.jPanelPreview.add( panelHandler.getPanel(), c );
        }

        // Revalidates the whole dialog because the preview's children were replaced while it may
        // be on screen.
        this.revalidate();
        this.repaint();
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonEditSheets;
    private javax.swing.JComboBox jComboBoxStyleSheets;
    private javax.swing.JPanel jPanelPreview;
    private javax.swing.JButton jButtonOK;
    private JPanel jPanelGroupName;
    private JLabel jLabelGroupName;
    private JTextField jTextFieldGroupName;
    private JButton jButtonCopyDefaultValues;

    //<editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        this.jLabel1 = new javax.swing.JLabel();
        this.jComboBoxStyleSheets = new javax.swing.JComboBox<>();
        this.jButtonCancel = new javax.swing.JButton();
        this.jButtonOK = new javax.swing.JButton();
        this.jButtonEditSheets = new javax.swing.JButton();
        this.jPanelPreview = new javax.swing.JPanel();
        this.jPanelGroupName =  new JPanel();
        this.jTextFieldGroupName =  new JTextField();
        this.jLabelGroupName =  new JLabel();
        this.jButtonCopyDefaultValues =  new JButton();

        // Closing disposes the dialog. Because it is modal, setVisible blocks the caller until
        // then, which lets callers read the result right after the call.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle( this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.title") ); // NOI18N
        this.setModal(true);

        this.jLabel1.setText(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jLabel1.text")); // NOI18N

        // Placeholder items, which the constructor replaces through refreshStyleSheets before the
        // dialog can be shown.
        this.jComboBoxStyleSheets.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        this.jButtonCancel.setText(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jButtonCancel.text")); // NOI18N

        this.jButtonOK.setText(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jButtonOK.text")); // NOI18N

        this.jButtonEditSheets.setText(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jButtonEditSheets.text")); // NOI18N

        this.jPanelPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jPanelPreview.border.title"))); // NOI18N

        // This layout holds only until refreshPreview swaps in a GridBagLayout containing the
        // preview panel.
        javax.swing.GroupLayout jPanelPreviewLayout = new javax.swing.GroupLayout(this.jPanelPreview);
        this.jPanelPreview.setLayout(jPanelPreviewLayout);
        jPanelPreviewLayout.setHorizontalGroup(
            jPanelPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelPreviewLayout.setVerticalGroup(
            jPanelPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 268, Short.MAX_VALUE)
        );

        this.jLabelGroupName.setText(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jLabelGroupName.text")); // NOI18N

        javax.swing.GroupLayout jPanelGroupNameLayout = new javax.swing.GroupLayout(this.jPanelGroupName);
        this.jPanelGroupName.setLayout(jPanelGroupNameLayout);
        jPanelGroupNameLayout.setHorizontalGroup(
            jPanelGroupNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(this.jTextFieldGroupName)
            .addGroup(jPanelGroupNameLayout.createSequentialGroup()
                .addComponent(this.jLabelGroupName)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanelGroupNameLayout.setVerticalGroup(
            jPanelGroupNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGroupNameLayout.createSequentialGroup()
                .addComponent(this.jLabelGroupName)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.jTextFieldGroupName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        this.jButtonCopyDefaultValues.setText(this.eNodeBundle.getString("ENodeGUITreeGroupSelectStyleSheet.jButtonCopyDefaultValues.text")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The group name and the preview stretch across the width. The copy, OK and cancel buttons
        // sit right-aligned in one row, with a 50-pixel gap before OK.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(this.jPanelGroupName, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.jPanelPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(this.jButtonCopyDefaultValues)
                        .addGap(50, 50, 50)
                        .addComponent(this.jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(this.jLabel1)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(this.jComboBoxStyleSheets, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(50, 50, 50)
                                .addComponent(this.jButtonEditSheets)))
                        .addGap(0, 182, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The preview is the only part that grows vertically, so resizing the dialog gives all the
        // extra height to it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.jPanelGroupName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(this.jComboBoxStyleSheets, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jButtonEditSheets))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.jPanelPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(this.jButtonCancel)
                    .addComponent(this.jButtonOK)
                    .addComponent(this.jButtonCopyDefaultValues))
                .addContainerGap())
        );

        this.pack();
    }// </editor-fold>
}
