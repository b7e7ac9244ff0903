/*
 * Builds a Swing form for one tree-group entry. Each item of the held user information is shown as
 * a title, a one-line field or a wrapped multi-line area, laid out in rows according to the
 * matching style element. Edits are written straight back into the item instances. getPanel builds
 * the form lazily on first use, and initialise rebuilds it from scratch. An optional tool column
 * holds a settings button that opens the style-sheet dialog, applies its result through the
 * manager, reloads the contents and rebuilds the form. When the form is not editable, every Swing
 * component under the panel is disabled after it is built.
 */
package rentaNix.GUI.treegroup;

import rentaNix.main.ENodeMain;
import rentaNix.treegroup.ENodeTreeGroupItemInstance;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.treegroup.ENodeTreeGroupStyleElement;
import rentaNix.treegroup.ENodeTreeGroupUserInformation;

import enode.common.generic.ENodeHelper;
import enode.common.icons.IconHandler;
import enode.common.treenode.ENodeTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ENodeGUITreeGroupPanelHandler {
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final ENodeTreeGroupManager eNodeTreeGroupManager;
    /**
     * The one panel handed out by getPanel. It is kept for the handler's whole life and only its
     * children are replaced, so a caller that has already embedded it sees each rebuild in place.
     */
    private final JPanel panel;
    /**
     * Not final because the settings action replaces it with the manager's refreshed information.
     * When it is null, the centre panel is left empty.
     */
    private ENodeTreeGroupUserInformation eNodeTreeGroupContents;
    /**
     * Both flags are read only inside initialise, so changing them after the panel is built has no
     * effect until initialise runs again.
     */
    private boolean editable = true;
    private boolean showToolBar = false;
    /**
     * The settings action renames this node, stores the chosen sheet against it and asks it to
     * update the tree, so it must be set before that button can be pressed.
     */
    private ENodeTreeNode treeNode = null;

    public ENodeGUITreeGroupPanelHandler(ENodeTreeGroupManager eNodeTreeGroupManager, ENodeTreeGroupUserInformation eNodeTreeGroupContents) {
        this.eNodeTreeGroupManager = eNodeTreeGroupManager;
        this.eNodeTreeGroupContents = eNodeTreeGroupContents;
        this.panel = new JPanel();
        this.panel.removeAll();
    }

    /**
     * Builds the form on the first call only. An empty panel means initialise has never run,
     * because initialise always adds at least the centre panel.
     */
    public JPanel getPanel() {
        if( this.panel.getComponentCount() == 0 ){
            this.initialise();
        }
        return this.panel;
    }


    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isShowToolBar() {
        return this.showToolBar;
    }

    public void setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
    }

    public ENodeTreeNode getTreeNode() {
        return this.treeNode;
    }

    public void setTreeNode(ENodeTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * Clears and refills the panel, so it can be called repeatedly. A caller that has set the
     * flags or the tree node can call it to build eagerly, as the preview dialog does.
     */
    public void initialise(){

        this.panel.removeAll();
        this.panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;

        // The tool column fills vertically with zero horizontal weight, so it keeps its preferred
        // width while the centre panel added next takes all the extra width in the same row.
        if( showToolBar ){
            c.fill = GridBagConstraints.VERTICAL;
            c.weightx = 0.0;
            c.weighty = 1.0;
            this.panel.add(this.newToolPanel(), c);
        }
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        this.panel.add(this.newCentrePanel(), c);

        // Walks the tree depth-first, using the list as a stack. Children that are plain AWT
        // components rather than JComponents are neither disabled nor descended into.
        if( !editable ) {
            // Disable the whole component tree
            ArrayList<JComponent> stack = new ArrayList<>();
            // The panel already holds the centre panel here, so getPanel returns it without
            // re-entering initialise.
            stack.add(this.getPanel());
            while (!stack.isEmpty()) {
                JComponent component = stack.remove(stack.size() - 1);
                component.setEnabled(false);
                for (int i = 0; i < component.getComponentCount(); i++) {
                    Component childComponent = component.getComponent(i);
                    if (childComponent instanceof JComponent) {
                        stack.add((JComponent) childComponent);
                    }
                }
            }
        }
        // Needed because the children are swapped while the panel may already be on screen, for
        // example when the settings action rebuilds it.
        this.panel.revalidate();
        this.panel.repaint();
    }

    private JPanel newToolPanel(){
        // The action has no text, only the settings icon; the instance initialiser sets its
        // tooltip from the bundle's EDIT entry.
        JButton jButtonSettings = new JButton(new AbstractAction(null, IconHandler.Settings) {
            {
                putValue(SHORT_DESCRIPTION, eNodeBundle.getString("EDIT"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is modal, so setVisible blocks here until it closes, and its accepted
                // flag and fields are settled when they are read below.
                ENodeGUITreeGroupSelectStyleSheet window =
                        new ENodeGUITreeGroupSelectStyleSheet(
                                SwingUtilities.getWindowAncestor(panel),
                                eNodeTreeGroupManager,
                                treeNode);
                window.setSelectedStyleSheet(eNodeTreeGroupContents.getStyleSheet());
                window.setVisible(true);
                if( window.wasAccepted() ){
                    // An empty name leaves the node's current custom name unchanged.
                    if( !window.getGroupName().isEmpty() ) {
                        treeNode.setCustomName(window.getGroupName());
                    }
                    // The order matters. The sheet is stored first, then the node's information is
                    // read back so the form is rebuilt from the new sheet's items, and only after
                    // that is the tree told to update.
                    eNodeTreeGroupManager.setTreeNodeStyleSheet(treeNode, window.getSelectedStyleSheet());
                    eNodeTreeGroupContents = eNodeTreeGroupManager.getTreeNodeInformation(treeNode);
                    initialise();
                    treeNode.triggerTreeUpdate();
                }
            }
        });

        jButtonSettings.setBorder(new BevelBorder(BevelBorder.RAISED));

        JPanel toolPanel = new JPanel();
        toolPanel.add(jButtonSettings);
        // A one-pixel line on the right edge and a faint translucent fill set the tool column
        // apart from the form.
        toolPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(0, 0, 0, 80)));
        toolPanel.setBackground(new Color(0, 0, 0, 29));

        return toolPanel;
    }

    /**
     * Returns a bare panel when there are no contents. Otherwise it lays out one GridBag row per
     * item, with column 0 fixed for labels and column 1 taking all the spare width.
     */
    private JPanel newCentrePanel(){
        JPanel panel = new JPanel();

        if( this.eNodeTreeGroupContents != null ){
            GridBagLayout gridBagLayout = new GridBagLayout();
            panel.setLayout( gridBagLayout );
            gridBagLayout.columnWeights = new double[]{0.0, 1.0};

            GridBagConstraints c = new GridBagConstraints();

            c.anchor = GridBagConstraints.NORTHEAST;

            c.insets = new Insets(5,5,5,5);
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTH;

            // Items and style elements are paired by position: item n is laid out using style
            // element n of the sheet.
            for( int index = 0; index < this.eNodeTreeGroupContents.getContents().size(); index++ ){
                ENodeTreeGroupStyleElement styleElement = this.eNodeTreeGroupContents.getStyleSheet().getStyleElements().get(index);
                ENodeTreeGroupItemInstance itemInstance = this.eNodeTreeGroupContents.getContents().get(index);

                JLabel label = new JLabel(styleElement.getLabel());
                JTextField textField = new JTextField();

                // For each row the column resets to 0, and the row does not grow vertically unless
                // the multi-line case sets a weight. gridy advances once per item at the end of
                // the loop, so unknown types add nothing but still use up a row index.
                c.gridx=0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.HORIZONTAL;

                switch( styleElement.getItemType() ){
                    // Titles span both columns. The constant title is a 20-point centred label
                    // showing the style element's text; the editable title is a transparent
                    // centred field bound to the item's value.
                    case TITLE_CONSTANT:
                        c.gridwidth=2;
                        label.setFont( label.getFont().deriveFont( 20f ) );
                        label.setHorizontalAlignment( SwingConstants.CENTER );
                        panel.add(label, c);
                        break;
                    case TITLE_EDITABLE:
                        c.gridwidth=2;
                        textField.setFont( label.getFont().deriveFont( 20f ) );
                        textField.setOpaque( false );
                        textField.setHorizontalAlignment( SwingConstants.CENTER );
                        this.bindValue( itemInstance, textField );
                        panel.add(textField, c);
                        break;
                    // The label goes in column 0 and the bound field in column 1 of the same row.
                    case SINGLE_LINE_INPUT:
                        c.gridwidth=1;
                        panel.add(label, c);
                        c.gridx++;

                        c.gridwidth=1;
                        this.bindValue( itemInstance, textField );
                        panel.add(textField, c);
                        break;
                    // This is the only case with a vertical weight, so the wrapped area in its
                    // scroll pane takes the spare height. The label stays in column 0 at the top
                    // of the row.
                    case MULTI_LINE_INPUT:
                        c.gridwidth=1;
                        panel.add(label, c);
                        JTextArea textArea = new JTextArea(itemInstance.getValue());
                        textArea.setLineWrap(true);
                        textArea.setWrapStyleWord(true);

                        ENodeHelper.setTextAreaTabFocusTraversal(textArea);

                        this.bindValue( itemInstance, textArea );
                        c.gridx++;

                        c.gridwidth=1;
                        c.weighty = 1.0;
                        c.fill = GridBagConstraints.BOTH;
                        panel.add( new JScrollPane( textArea ), c );
                        break;
                    default:
                        System.err.println("Unknown tree type: " + styleElement.getItemType() );
                }
                c.gridy++;
            }

            // Adds a blank filler in column 2, below the last row, with a tiny but non-zero
            // vertical weight. When a multi-line area exists, the filler takes almost none of the
            // spare height. When none exists, it takes all of it, so the rows stay packed at the
            // top instead of spreading out.
            c.insets = new Insets(0,0,0,0);
            c.gridx = 0;

            c.gridx = 2;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 0.0000000001;
            panel.add(new JLabel(), c);
        }



        return panel;
    }

    /**
     * Fills the component from the item before attaching the listener, so the initial setText does
     * not write back. After that, every insert, removal or attribute change copies the whole text
     * into the item.
     */
    private void bindValue( ENodeTreeGroupItemInstance itemInstance, JTextComponent jTextComponent ){
        jTextComponent.setText( itemInstance.getValue() );
        jTextComponent.getDocument().addDocumentListener( new DocumentListenerImpl( (e) -> itemInstance.setValue( jTextComponent.getText() ) ));
    }

    /**
     * Funnels all three document callbacks into one ChangeListener call, with this listener as the
     * event source. The bound lambda reads the text afresh each time, so the event content itself
     * is not used.
     */
    private static class DocumentListenerImpl implements DocumentListener {
        private final ChangeListener changeListener;

        public DocumentListenerImpl(ChangeListener changeListener) {
            this.changeListener = changeListener;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            changeListener.stateChanged(new ChangeEvent( this ));
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changeListener.stateChanged(new ChangeEvent( this ));
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            changeListener.stateChanged(new ChangeEvent( this ));
        }
    }

}
