/*
 * Shows a modal dialog with one tab per ADH group from ENodeADHGroupManager, followed by a last
 * "+" tab that creates a new group when it is selected. A right-hand panel edits the selected
 * group: its name, whether it is the default group, and moving a module to another group, either
 * alone or together with every device linked to it through mapped data points.
 * adhGroupAndPanelList stays in the same order as the tabs before "+", so the selected tab index
 * is used directly as a list index. The name field listener and the tab change listener are
 * detached while the code itself sets text or inserts tabs, so those updates do not save names or
 * create groups.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeADHGroup;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENodeHelper;
import enode.common.generic.TabComponentWithCloseButton;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ENodeGUICommunicationOverview
     extends JDialog
{
  /**
   * One entry per group tab, in tab order; entry i belongs to tab i, and the "+" tab has no entry.
   */
  private ArrayList<ADHGroupAndPanel> adhGroupAndPanelList;
  private final ENodeADHGroupManager eNodeADHGroupManager;
  private final ENodeDataPointsDatabase eNodeDataPointsDatabase;
  private final ResourceBundle bundle;
  /**
   * Only passed on to moveModule.
   */
  private final JTree projectTree;
  
    
  public ENodeGUICommunicationOverview(Window parent, ENodeADHGroupManager eNodeADHGroupManager, ENodeDataPointsDatabase eNodeDataPointsDatabase, JTree projectTree)
  {
    super(parent);
    // Must run first: it creates every Swing component that the rest of the constructor uses.
    initComponents();
    
    // Lets the Escape key close the dialog.
    ENodeHelper.addEscapeCloseOperation(this);
    
    this.bundle = ENodeMain.getResourceBundle();
    
    this.eNodeADHGroupManager = eNodeADHGroupManager;
    this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
    this.projectTree = projectTree;
    
    adhGroupAndPanelList = new ArrayList<ADHGroupAndPanel>();
    
    // Drops every tab except the last one, the "+" tab, which removes the sample "Group 1" tab
    // from initComponents; group tabs are then inserted before "+".
    while(jTabbedPane.getTabCount() > 1)
      jTabbedPane.removeTabAt(0);
  
    for (ENodeADHGroup eNodeADHGroup : this.eNodeADHGroupManager.getADHGroupList())
      addADHGroupTab(eNodeADHGroup, false);
    
    // The Move button acts on whatever the two combo boxes currently hold.
    jButtonMove.addActionListener(  new ActionListener()
                                      {/*actionPerformed*/
                                         @Override
                                         public void actionPerformed(ActionEvent ae)
                                         {
                                           doMoveModule();
                                         }/*actionPerformed*/
                                         
                                      }    
                                 );
    
    jCheckBoxDefaultGroup.addItemListener(setDefaultADHGroupItemListener);
    
    // On resize, only the panel of the selected tab is refreshed; the other panels are refreshed
    // when their tab is selected.
    jTabbedPane.addComponentListener( new ComponentListener()
                                      {/*componentResized*/
                                         @Override
                                         public void componentResized(ComponentEvent ce)
                                         {
                                           getSelectedPair().panel.refresh();
                                          }/*componentResized*/
                                         
                                         @Override
                                         public void componentMoved(ComponentEvent ce)
                                         {
                                         }
                                         
                                         @Override
                                         public void componentShown(ComponentEvent ce)
                                         {
                                         }
                                         
                                         @Override
                                         public void componentHidden(ComponentEvent ce)
                                         {
                                         }
                                         
                                      }    
                                    );
    
    // Runs after addADHGroupTab has attached tabChangeListener, so a selection change here goes
    // through tabChange and fills the right panel.
    jTabbedPane.setSelectedIndex(0);
    
    
    
    // Attached last, so the sample text set during setup is never saved as a group name.
    jTextFieldADHGroupName.getDocument().addDocumentListener(documentListenerGroupName);
    
    
  }/*constructor*/
  
  /**
   * Fires on every single edit, so each keystroke renames the selected group; refreshRightPanel
   * detaches it while loading a name, so switching tabs does not write the loaded name back.
   */
  private final DocumentListener documentListenerGroupName = new DocumentListener()
                                                             { @Override public void insertUpdate (DocumentEvent de) { ENodeGUICommunicationOverview.this.saveName(); }
                                                               @Override public void removeUpdate (DocumentEvent de) { ENodeGUICommunicationOverview.this.saveName(); }
                                                               @Override public void changedUpdate(DocumentEvent de) { ENodeGUICommunicationOverview.this.saveName(); }
                                                             };
  
  /**
   * addADHGroupTab removes this listener while it inserts and selects tabs, so those steps do not
   * call tabChange.
   */
  private final ChangeListener tabChangeListener = new ChangeListener()
                                                   { @Override
                                                     public void stateChanged(ChangeEvent ce)
                                                     {
                                                       ENodeGUICommunicationOverview.this.tabChange();
                                                     }
                                                   }; 
  
  
  /**
   * Only reacts to checking. Once a group is the default, refreshRightPanel disables its box, so a
   * group cannot be unchecked; the default changes only when another group's box is checked.
   */
  private final ItemListener setDefaultADHGroupItemListener = new ItemListener()
                                                              {
                                                                @Override
                                                                public void itemStateChanged(ItemEvent ie)
                                                                {
                                                                  if(jCheckBoxDefaultGroup.getModel().isSelected())
                                                                    {
                                                                      // setDefaultADHGroup reports whether the default
                                                                      // actually changed, and the log entry is written
                                                                      // only in that case.
                                                                      boolean changed = eNodeADHGroupManager.setDefaultADHGroup( getSelectedPair().eNodeADHGroup );
                                                                      if(changed)
                                                                        ENodeMain.LOGGER.info( "Set default ADH group " + ENodeLogger.string(getSelectedPair().eNodeADHGroup) );
                                                                      // Re-reads the default from the manager, which
                                                                      // leaves the box checked and disabled.
                                                                      refreshRightPanel();
                                                                    }
                                                                }
                                                              };
  
  private void doMoveModule()
  {
    // Either value can be null: refreshRightPanel puts a "-----" item holding null into an empty
    // combo box.
    IENodeModule module = ((ComboBoxItemModule) jComboBoxMoveItem.getSelectedItem()).module;
    ENodeADHGroup eNodeADHGroupMoveTo = ((ComboBoxItemADHGroup) jComboBoxMoveTo.getSelectedItem()).eNodeADHGroup;
    
    // Used only in the log text.
    ENodeADHGroup eNodeADHGroupMoveFrom = eNodeADHGroupManager.getADHGroup(module);
    
    // Does nothing when the group has no modules or no other group exists, because both cases
    // leave the null placeholder selected.
    if((module != null) && (eNodeADHGroupMoveTo != null))
      {
        // The list always starts with the module itself, so a size above 1 means at least one
        // other device is linked.
        ArrayList<IENodeModule> connectionGraph = getConnectionGraph(module);
        
        boolean moveBase = false;
        boolean moveConnectionGraph = false;
        
        if(connectionGraph.size() > 1)
          {
            // Yes moves the whole graph, No moves only the selected module, and Cancel or closing
            // the dialog moves nothing.
            int confirmMove = JOptionPane.showConfirmDialog(  this, 
                                                              bundle.getString("moveModuleADHGroupMoveAllConnected") + "\n" +
                                                              "*" + ENodeHelper.listToLines(connectionGraph, 20),
                                                              bundle.getString("moveModuleADHGroupMoveAllConnectedTitle"), 
                                                              JOptionPane.YES_NO_CANCEL_OPTION, 
                                                              JOptionPane.WARNING_MESSAGE);
            
            switch (confirmMove)
              {
                  case JOptionPane.YES_OPTION: /*Yes, move all connected*/
                    moveBase = true;
                    moveConnectionGraph = true;
                    break;    

                  case JOptionPane.NO_OPTION: /*No, move only the selected modul*/
                    moveBase = true;
                    moveConnectionGraph = false;
                    break;    

                  // Also covers CLOSED_OPTION, which is returned when the dialog is closed without
                  // pressing a button.
                  default: /*CANCEL*/
                    moveBase = false;
                    moveConnectionGraph = false;
                    break;   
                    
              }
          }/*if*/
        else
          moveBase = true;
        
        if(moveBase)
          {
            ENodeMain.LOGGER.info("Change ADH Group of " + ENodeLogger.string(module) + "  " + ENodeLogger.string(eNodeADHGroupMoveFrom) + " -> " + ENodeLogger.string(eNodeADHGroupMoveTo) );
            eNodeADHGroupManager.moveModule(module, eNodeADHGroupMoveTo, projectTree);
                
            if(moveConnectionGraph)
              {
                // The selected module was already moved above; removing it keeps it from being
                // moved twice.
                connectionGraph.remove(module);
                for (IENodeModule connectedModule : connectionGraph)
                  {
                    ENodeMain.LOGGER.info("Change ADH Group of " + ENodeLogger.string(connectedModule) + "  " + ENodeLogger.string(eNodeADHGroupMoveFrom) + " -> " + ENodeLogger.string(eNodeADHGroupMoveTo) );
                    eNodeADHGroupManager.moveModule(connectedModule, eNodeADHGroupMoveTo, projectTree);
                  }
              }/*if*/  
           else/*Don't move all connected*/
             eNodeDataPointsDatabase.removeExternalMappings( (IENodeDeviceModule) module );
            
            // The selection has not changed, so this is still the source group's tab.
            ADHGroupAndPanel thisPair = getSelectedPair();
            ADHGroupAndPanel moveToPair = getPair(eNodeADHGroupMoveTo);
            
            thisPair.panel.refresh();
            moveToPair.panel.refresh();
                            
            jTabbedPane.repaint();
            jTabbedPane.validate();

            
            //Update the combo boxes, keeping the selected moveTo entry:
            int moveToIndex = jComboBoxMoveTo.getSelectedIndex(); //Store index before refreshRightPanel() rebuilds the combo box.
            refreshRightPanel();
            // This works because refreshRightPanel rebuilds the list in the same order. For
            // example, with groups A, B and C and A selected, the list is [B, C]; if C (index 1)
            // was chosen, index 1 is C again.
            jComboBoxMoveTo.setSelectedIndex(moveToIndex);
          }/*if*/
        
      }/*if*/
  }/*doMoveModule*/
  
  /**
   * Returns the module plus every device reachable from it through mapped data points, including
   * indirect links. For example, if a point of A maps to one of B, and a point of B maps to one of
   * C, the result is [A, B, C].
   */
  private ArrayList<IENodeModule> getConnectionGraph(IENodeModule module)
  {
    ArrayList<IENodeModule> moduleList = new ArrayList<IENodeModule>();
    moduleList.add(module);

    recurseFindConnectedDevices(module, moduleList);
   
    return moduleList;
  }/*getConnectionGraph*/
  
  
  /**
   * Depth-first search; moduleList doubles as the visited set, so cycles such as A↔B end, and each
   * device is added once.
   */
  private void recurseFindConnectedDevices(IENodeModule module, ArrayList<IENodeModule> moduleList)
  {
    ArrayList<? extends AENodeDataPoint> mappedPoints;
    IENodeModule deviceAncestor;
    
    for (AENodeDataPoint dataPoint : ENodeHelper.getDataPointsOfDescendants(module.getTreeNode(), true) )
      {
        mappedPoints = dataPoint.getMappedList();
        
        for (AENodeDataPoint mappedPoint : mappedPoints)
          {
            // Each mapped point is lifted to the device that owns it, so the graph holds devices,
            // not their sub-modules.
            deviceAncestor = ENodeHelper.getDeviceAncestor(mappedPoint.getOwnerModule());
            if(!moduleList.contains(deviceAncestor))
              {
                moduleList.add(deviceAncestor);
                recurseFindConnectedDevices(deviceAncestor, moduleList);  //!!!recursive
              }
          }/*for*/
      }/*for*/
  }/*recurseFindConnectedDevices*/
  
  
       
  
  /**
   * Called by a tab's close button. It refuses, with an error message, when only one group is left
   * or when the group still contains modules.
   */
  private void doADHGroupDelete(ADHGroupAndPanel pair)
  {
    if(eNodeADHGroupManager.getADHGroupList().size() > 1)
      {
        ENodeADHGroup eNodeADHGroup = pair.eNodeADHGroup;

        if(eNodeADHGroup.getModuleList().isEmpty())
          {
            ENodeMain.LOGGER.info("Delete ADH group " + ENodeLogger.string( eNodeADHGroup ));

            // Selection moves away from the tab being deleted while its pair is still in the list,
            // so the tabChange fired here can still map the index.
            if(jTabbedPane.getSelectedIndex() == jTabbedPane.indexOfComponent(pair.panel))
              jTabbedPane.setSelectedIndex(0);
            
            eNodeADHGroupManager.removeADHGroup(eNodeADHGroup);
            // The list entry and the tab are both removed, keeping list index and tab index
            // aligned.
            adhGroupAndPanelList.remove(pair);

            jTabbedPane.removeTabAt( jTabbedPane.indexOfComponent(pair.panel) );

            jTabbedPane.repaint();
            jTabbedPane.validate();
            
            // Rebuilds the combo boxes so the deleted group no longer appears as a move target.
            refreshRightPanel();
            
          } /*if*/
        else
          JOptionPane.showMessageDialog(this, bundle.getString("errDeleteADHGroupContainingModules"), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
      }/*if*/
    else
      JOptionPane.showMessageDialog(this, bundle.getString("errDeleteLastADHGroup"), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
      
  }/*doADHGroupDelete*/  
  
  
  
  private void saveName()
  {
    String newName = jTextFieldADHGroupName.getText();
    // An empty field is not saved, so clearing the field keeps the old name until new text is
    // typed.
    if(newName.length() > 0)
      {
        eNodeADHGroupManager.setName(getSelectedPair().eNodeADHGroup, newName);
        refreshTabAppearance();
      }
  }/*saveName*/
  
  
  
  /**
   * Pushes each group's current name into its tab title, relying on tab i matching list entry i;
   * the "+" tab, placed after the last entry, is not touched.
   */
  private void refreshTabAppearance()
  {
    for(int tabIndex=0; tabIndex<adhGroupAndPanelList.size(); tabIndex++)
      {
        final ADHGroupAndPanel pair = adhGroupAndPanelList.get(tabIndex);                
        final ENodeADHGroup eNodeADHGroup = pair.eNodeADHGroup;

        jTabbedPane.setTitleAt(tabIndex, eNodeADHGroup.getName() );
                    
        // Tabs use a custom component with a close button, which is revalidated and repainted
        // after the title change.
        jTabbedPane.getTabComponentAt(tabIndex).revalidate();
        jTabbedPane.getTabComponentAt(tabIndex).repaint();
        
      }/*for*/
            
    jTabbedPane.revalidate();
    jTabbedPane.repaint();
    jTabbedPane.revalidate();
    jTabbedPane.repaint();
            
    ENodeGUICommunicationOverview.this.revalidate();
    ENodeGUICommunicationOverview.this.repaint();
  }/*refreshTabAppearance*/
  
  
  
  
  /**
   * Appends a pair for the group and inserts its tab just before "+". selectNewTab is true only
   * when the user selected "+".
   */
  private void addADHGroupTab(ENodeADHGroup eNodeADHGroup, boolean selectNewTab)
  {
    // Detached so that inserting and selecting the tab do not call tabChange; refreshRightPanel is
    // called directly instead, and a click on "+" cannot create a second group.
    jTabbedPane.removeChangeListener(tabChangeListener);
    
    ADHGroupAndPanel newPair = new ADHGroupAndPanel(eNodeADHGroup);
    adhGroupAndPanelList.add(newPair);
    // The index of "+" before insertion becomes the new tab's index. For example, tabs [G1, +]
    // give 2-1=1, which results in [G1, G2, +] and matches the list [G1, G2].
    final int tabIndex = jTabbedPane.getTabCount()-1;
            
    jTabbedPane.insertTab( newPair.eNodeADHGroup.getName(), 
                           null, 
                           newPair.panel, 
                           "", //tool tip
                           tabIndex );
    jTabbedPane.setTabComponentAt(tabIndex, getTabComponent(newPair));
    newPair.panel.refresh();
    newPair.panel.repaint();
    newPair.panel.validate();
    
    if(selectNewTab)
      {
        jTabbedPane.setSelectedComponent(newPair.panel);
        refreshRightPanel();
        // Puts the cursor in the name field so the new group can be named right away.
        jTextFieldADHGroupName.requestFocus();
      }/*if*/
    
    
    jTabbedPane.repaint();
    jTabbedPane.validate();
    
    // In the constructor's first call, the remove above finds no listener; Swing ignores that.
    jTabbedPane.addChangeListener(tabChangeListener);
            
  }/*addADHGroupTab*/
  
  
  
  private Component getTabComponent(ADHGroupAndPanel pair)
  {
    // The listener captures the pair, not a tab index, so it still deletes the right group after
    // other tabs are removed.
    ActionListener closeListener = ae ->  doADHGroupDelete(pair);
    
    return( new TabComponentWithCloseButton(jTabbedPane, closeListener) );
  }/*getTabComponent*/
  
  
  /**
   * Refills the right panel from the selected group, so a group tab must be selected when this is
   * called.
   */
  private void refreshRightPanel()
  {
    ADHGroupAndPanel selectedPair =  getSelectedPair();
    
    jCheckBoxDefaultGroup.getModel().setSelected( eNodeADHGroupManager.getDefaultADHGroup()==selectedPair.eNodeADHGroup );
    // The box stays disabled for the default group, so the only way to change the default is to
    // check another group.
    jCheckBoxDefaultGroup.setEnabled( !jCheckBoxDefaultGroup.getModel().isSelected()); //it cannot be disabled, only enabled
    
    // Detached while loading the name; otherwise setText would fire saveName and rename the group.
    jTextFieldADHGroupName.getDocument().removeDocumentListener(documentListenerGroupName);
    jTextFieldADHGroupName.setText(selectedPair.eNodeADHGroup.getName());
    jTextFieldADHGroupName.getDocument().addDocumentListener(documentListenerGroupName);
    
    // Fresh models replace the sample strings set in initComponents and any earlier items.
    DefaultComboBoxModel moveItemComboBoxModel = new DefaultComboBoxModel();
    jComboBoxMoveItem.setModel(moveItemComboBoxModel);
    for(IENodeModule module : selectedPair.eNodeADHGroup.getModuleList())
      jComboBoxMoveItem.addItem(new ComboBoxItemModule(module));
    if(0 == jComboBoxMoveItem.getItemCount())
      jComboBoxMoveItem.addItem(new ComboBoxItemModule(null));
    
    DefaultComboBoxModel moveToComboBoxModel = new DefaultComboBoxModel();
    jComboBoxMoveTo.setModel(moveToComboBoxModel);
    // Compared by reference, so every group except the selected one is listed. With a single group
    // the list ends up holding only "-----".
    for(ENodeADHGroup gr : eNodeADHGroupManager.getADHGroupList())
      if(selectedPair.eNodeADHGroup != gr)
        jComboBoxMoveTo.addItem(new ComboBoxItemADHGroup(gr));
    if(0 == jComboBoxMoveTo.getItemCount())
      jComboBoxMoveTo.addItem(new ComboBoxItemADHGroup(null));
    
  }/*refreshRightPanel*/
  
  
  /**
   * Wraps a module for the combo box, whose text comes from toString; a null module is the "-----"
   * placeholder.
   */
  class ComboBoxItemModule
  {  
          IENodeModule module;
          public ComboBoxItemModule(IENodeModule module)
          {
            this.module = module;
          }/*constructor*/
          
          @Override
          public String toString()
          {
            if(module != null)
              return module.getTreeNode().getTreeLocationStringConcise();
            else
              return "-----";
          }/*toString*/
          
  }/*ComboBoxItemModule*/
  
  
  /**
   * Wraps a group for the move-to combo box; a null group is the "-----" placeholder.
   */
  class ComboBoxItemADHGroup
  {  
          ENodeADHGroup eNodeADHGroup;
          public ComboBoxItemADHGroup(ENodeADHGroup eNodeADHGroup)
          {
            this.eNodeADHGroup = eNodeADHGroup;
          }/*constructor*/
          
          @Override
          public String toString()
          {
            if(eNodeADHGroup != null)
              return eNodeADHGroup.getName();
            else
              return "-----";
          }/*toString*/
          
  }/*ComboBoxItemADHGroup*/
  
  /**
   * Valid only while a group tab is selected: the "+" tab's index equals the list size and has no
   * entry.
   */
  private ADHGroupAndPanel getSelectedPair()
  {
    int selectedIndex = jTabbedPane.getSelectedIndex();
    return( adhGroupAndPanelList.get(selectedIndex) );
  }/*getSelectedPair*/


  /**
   * Matches by reference; returns null if no tab holds the group.
   */
  private ADHGroupAndPanel getPair(ENodeADHGroup eNodeADHGroup)
  {
    for(ADHGroupAndPanel groupAndPanel : adhGroupAndPanelList)
      if(groupAndPanel.eNodeADHGroup == eNodeADHGroup)
        return(groupAndPanel);
    
    return(null);
  }/*getPair*/
  
    
  /**
   * Selecting "+" creates a group in the manager and gives it a selected tab; selecting any other
   * tab refreshes its panel and the right panel.
   */
  private void tabChange()
  {
    if(jTabbedPane.getSelectedComponent() == jPanelAddNew)
      {
        ENodeADHGroup newADHGroup = eNodeADHGroupManager.addADHGroup();
        ENodeMain.LOGGER.info("Add ADH group " + ENodeLogger.string(newADHGroup));
        // addADHGroupTab detaches this listener before it selects the new tab, so this call does
        // not re-enter tabChange.
        addADHGroupTab(newADHGroup, true);
      }
  else
      {
        ENodeGUICommunicationOverviewTabPanel panel = getSelectedPair().panel;
        panel.refresh();
      
        refreshRightPanel(); //Update the right panel
      }  
  }/*tabChange*/
  
  /**
   * Ties a group to the one panel created for it, so panel and tab live and die with the pair.
   */
  class ADHGroupAndPanel
  { 
    ENodeADHGroup eNodeADHGroup;
    ENodeGUICommunicationOverviewTabPanel panel;
    
    public ADHGroupAndPanel(ENodeADHGroup eNodeADHGroup)
    {
      this.eNodeADHGroup = eNodeADHGroup;
      this.panel = new ENodeGUICommunicationOverviewTabPanel(eNodeADHGroup);
    }
  }/*ADHGroupAndPanel*/
    
        
  /**
   * Builds the dialog: the tab pane in the center and the settings panel on the east side. The
   * sample tab, labels and combo strings built here are removed or replaced by the constructor and
   * by refreshRightPanel.
   */
  private void initComponents() {

        jTabbedPane = new JTabbedPane();
        jPanel1 = new JPanel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanelAddNew = new JPanel();
        jPanelRight = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldADHGroupName = new JTextField();
        jPanel5 = new JPanel();
        jLabel3 = new JLabel();
        jComboBoxMoveItem = new JComboBox<>();
        jLabel4 = new JLabel();
        jComboBoxMoveTo = new JComboBox<>();
        jButtonMove = new JButton();
        jCheckBoxDefaultGroup = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Communication Overview");
        // APPLICATION_MODAL blocks the application's other windows while the dialog is open.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        jPanel1.setBackground(new Color(204, 255, 255));

        jLabel5.setText("CFE41");
        jLabel5.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        jLabel6.setText("CFE41: (1)");
        jLabel6.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(65, 65, 65)
                .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 212, Short.MAX_VALUE)
                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                .addGap(214, 214, 214))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(131, 131, 131)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(90, 90, 90)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                .addGap(68, 68, 68)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(227, Short.MAX_VALUE))
        );

        // Sample tab; the constructor removes it.
        jTabbedPane.addTab("Group 1", jPanel1);

        GroupLayout jPanelAddNewLayout = new GroupLayout(jPanelAddNew);
        jPanelAddNew.setLayout(jPanelAddNewLayout);
        jPanelAddNewLayout.setHorizontalGroup(
            jPanelAddNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 633, Short.MAX_VALUE)
        );
        jPanelAddNewLayout.setVerticalGroup(
            jPanelAddNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 572, Short.MAX_VALUE)
        );

        // Must stay the last tab: addADHGroupTab inserts before it, and tabChange recognizes it by
        // its component.
        jTabbedPane.addTab("+", jPanelAddNew);

        getContentPane().add(jTabbedPane, BorderLayout.CENTER);

        jPanelRight.setBorder(BorderFactory.createEtchedBorder());

        jPanel4.setBorder(BorderFactory.createTitledBorder("ADH Group Settings"));

        jLabel1.setText("Name:");

        jTextFieldADHGroupName.setText("Group 1");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(46, 46, 46)
                .addComponent(jTextFieldADHGroupName, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldADHGroupName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel5.setBorder(BorderFactory.createTitledBorder("Change Module's ADH Group"));

        jLabel3.setText("Move item:");

        jComboBoxMoveItem.setModel(new DefaultComboBoxModel<>(new String[] { "Project / CFE41" }));

        jLabel4.setText("Move to:");

        jComboBoxMoveTo.setModel(new DefaultComboBoxModel<>(new String[] { "Group 2" }));

        jButtonMove.setText("Move");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(jComboBoxMoveItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(jComboBoxMoveTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonMove)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxMoveItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxMoveTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonMove)
                .addContainerGap(304, Short.MAX_VALUE))
        );

        jCheckBoxDefaultGroup.setText("Set as the default group");

        GroupLayout jPanelRightLayout = new GroupLayout(jPanelRight);
        jPanelRight.setLayout(jPanelRightLayout);
        jPanelRightLayout.setHorizontalGroup(
            jPanelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRightLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelRightLayout.createSequentialGroup()
                        .addComponent(jCheckBoxDefaultGroup)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPanel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelRightLayout.setVerticalGroup(
            jPanelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRightLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxDefaultGroup)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(jPanelRight, BorderLayout.EAST);

        // Sizes the dialog to the preferred sizes of the layouts above.
        pack();
    }/* initComponents() */

    private JButton jButtonMove;
    private JCheckBox jCheckBoxDefaultGroup;
    /**
     * A raw type: it holds sample Strings first, then ComboBoxItemModule objects, which
     * doMoveModule casts back.
     */
    private JComboBox jComboBoxMoveItem;
    private JComboBox jComboBoxMoveTo;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanelAddNew;
    private JPanel jPanelRight;
    private JTabbedPane jTabbedPane;
    private JTextField jTextFieldADHGroupName;
    
}/*ENodeGUICommunicationOverview*/
