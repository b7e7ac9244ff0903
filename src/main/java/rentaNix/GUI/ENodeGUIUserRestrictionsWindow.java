/*
 * Shows a modal dialog for viewing and editing each user group's module restrictions. The first
 * combo box lists the user groups and the modules. The second is refilled from that choice, with
 * either every module for the chosen group or every user group for the chosen module, plus an "All
 * …" entry. refresh() asks the user manager for each pair's restrictions and the module for an
 * editing panel, and keeps both in displayedConfigurationsList. doApply() writes back only the
 * pairs the manager reports as changed. Every selection change, checkbox toggle or close first
 * checks for unapplied edits and offers Yes/No/Cancel.
 */
package rentaNix.GUI;

import rentaNix.main.RentaNixDummyModule;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleLoadingManager;
import rentaNix.user.ENodeUserGroup;
import rentaNix.user.ENodeUserManager;

import enode.common.generic.ArrayListMap;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleRestrictions;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ENodeGUIUserRestrictionsWindow extends javax.swing.JDialog
   {
     /**
      * Assigned by a field initializer, so it is set before the constructor body runs and
      * initComponents can already read the titles and button texts from it.
      */
     private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

     private ENodeUserManager eNodeUserManager;
     /**
      * Filled in the constructor from the user manager and reused when refilling jComboBox2 and
      * building "All Users" views.
      */
     private ArrayList<ENodeUserGroup> userGroupList;
     /**
      * Module order here decides the order in both combo boxes and in the "All Modules" view; the
      * constructor puts the RentaNixDummyModule first.
      */
     private ArrayList<IENodeModule> moduleList;

     /**
      * Rebuilt by each refresh(); it holds one entry per displayed panel and is the only source
      * doApply() and calculateHasDataChanged() check for pending edits.
      */
     private final ArrayList<DisplayedConfigurationsListItem> displayedConfigurationsList;
          
     /**
      * Assigned only after initComponents, so generated code must use eNodeBundle instead.
      */
     private final ResourceBundle bundle;
     
     /**
      * Selects the combo item whose group is the same instance as the argument. A null argument
      * leaves the selection untouched.
      */
     public void setSelection(ENodeUserGroup eNodeUserGroup)
       {
         if (eNodeUserGroup != null)
           {
             // Clearing first means that a group not in the list leaves nothing selected, rather
             // than keeping the previous choice.
             jComboBox1.setSelectedIndex(-1);
             for (int i=0; i<jComboBox1.getItemCount(); i++)
               {
                 ComboBoxItem item = (ComboBoxItem)jComboBox1.getItemAt(i);
                 // Each match raises a SELECTED event, so comboBoxItemListener runs with its usual
                 // unsaved-changes prompt and refills jComboBox2.
                 if (item.userGroup == eNodeUserGroup) jComboBox1.setSelectedIndex(i);
               }
           }
       }
     
     /**
      * For each user group, records the IDs of the modules whose restrictions doApply() has
      * written. Entries build up over the dialog's lifetime and nothing in this class clears them.
      */
     private final Map<ENodeUserGroup, ArrayList<ENodeModuleID>> modifiedRestrictionsMap =
            new ArrayListMap<>();
     
     /**
      * Returns the live map, not a copy, so callers see later applies as well.
      */
     public Map<ENodeUserGroup, ArrayList<ENodeModuleID>> getModifiedRestrictionsMap()
       {
         return modifiedRestrictionsMap;
       }
     
     /**
      * Adds the module's ID under the group, creating the group's list on first use. An ID already
      * present is not added twice, so applying the same pair twice leaves one entry.
      */
     private void setModifiedRestrictions(ENodeUserGroup userGroup, IENodeModule module)
       {
         modifiedRestrictionsMap.putIfAbsent(userGroup, new ArrayList<>());
         ArrayList<ENodeModuleID> modifiedRestrictionsForUserGroup = modifiedRestrictionsMap.get(userGroup);
         if (!modifiedRestrictionsForUserGroup.contains(module.getENodeModuleInformation().getModuleID()))
            modifiedRestrictionsForUserGroup.add(module.getENodeModuleInformation().getModuleID());
       }
     
     public ENodeGUIUserRestrictionsWindow(Window parent,
        ENodeUserManager eNodeUserManager, ENodeModuleLoadingManager eNodeModuleLoadingManager)
       {
         super(parent);
         
         // initComponents must run first because every statement below uses the components it
         // creates.
         initComponents();
         ENodeHelper.addEscapeCloseOperation(this);
         
         this.eNodeUserManager = eNodeUserManager;
         bundle = ENodeMain.getResourceBundle();
         
         displayedConfigurationsList = new ArrayList<>();
         
         // Both fonts are derived from the label's current font. This replaces the fixed Tahoma
         // fonts set in initComponents with the platform's font at plain and bold weights.
         Font plainFont = jLabelLoggedInUserLabel.getFont().deriveFont(Font.PLAIN);
         Font boldFont = jLabelLoggedInUserLabel.getFont().deriveFont(Font.BOLD);
         jLabelLoggedInUserLabel.setFont(plainFont);
         jLabelLoggedInUserValue.setFont(boldFont);
         jLabelLoggedInUserGroupLabel.setFont(plainFont);
         jLabelLoggedInUserGroupValue.setFont(boldFont);
         
         jLabelLoggedInUserValue.setText(eNodeUserManager.getUserLoggedIn().getUsername());
         jLabelLoggedInUserGroupValue.setText(eNodeUserManager.getUserLoggedIn().getUserGroup().getName());
         
         // Listeners go in before the combo boxes are emptied and filled. Adding the first item to
         // the empty jComboBox1 model selects it, and that SELECTED event goes through
         // comboBoxItemListener, which sets jComboBox2 to "----".
         removeItemListeners();
         addItemListeners();
         
         jComboBox1.removeAllItems();
         jComboBox2.removeAllItems();
         
         userGroupList = eNodeUserManager.getAccessibleUserGroupsList();
         moduleList = eNodeModuleLoadingManager.getAllInformationModules();
         // Inserted at index 0, so this module comes first in jComboBox1, in jComboBox2 and in the
         // "All Modules" view.
         moduleList.add(0, new RentaNixDummyModule());
         
         // The header items are text-only ComboBoxItems, so isSelection() is false for them.
         // Choosing one clears the view instead of showing panels.
         jComboBox1.addItem(new ComboBoxItem("-- User Groups --"));
         for (ENodeUserGroup userGroup : userGroupList)
            jComboBox1.addItem(new ComboBoxItem(userGroup));
         jComboBox1.addItem(new ComboBoxItem("-- Modules --"));
         for (IENodeModule module : moduleList)
            jComboBox1.addItem(new ComboBoxItem(module));
         
         
         jButtonApply.addActionListener(actionApply);
         jButtonApplyAndExit.addActionListener(actionApplyAndExit);
         jButtonClose.addActionListener(actionClose);
         
         jCheckBoxHideEmptyPermissions.addItemListener(hideEmptyPermissionsListener);
         
         
         // Runs with jComboBox1 on the first header item, so the scroll pane starts out empty.
         refresh();
         
         // Overrides the DISPOSE_ON_CLOSE set in initComponents, so that closing always goes
         // through the handler below. The order matters: calling this before initComponents would
         // be undone.
         setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
         addWindowListener(
         new WindowAdapter()
            {
              @Override
              public void windowClosing(WindowEvent we)
                {
                  // Cancel, or dismissing the prompt (CLOSED_OPTION), matches neither branch
                  // below, so the window stays open with the edits intact.
                  if (calculateHasDataChanged())
                    {
                      int yesNoCancel = showMessageSaveChanges();
                      if (yesNoCancel == JOptionPane.YES_OPTION)
                        {
                          doApply();
                          disposeWindow();
                        }
                      else if (yesNoCancel == JOptionPane.NO_OPTION)
                        {
                          disposeWindow();
                        }
                    }
                  else
                    {
                      disposeWindow();
                    }
                }
            });
       }
     
     /**
      * Every path that closes the dialog ends here, including the "No" answer. The user manager is
      * saved to file even when nothing was applied. Unapplied panel edits never reached
      * setModuleRestrictions, so they are not saved.
      */
     private void disposeWindow()
       {
         eNodeUserManager.saveToFile();
         dispose();
       }
     
     /**
      * For each displayed pair, asks the manager whether the panel's restrictions object differs
      * from what it holds. Only those pairs are recorded in modifiedRestrictionsMap and stored, so
      * applying with no edits writes nothing.
      */
     private void doApply()
       {
         for (DisplayedConfigurationsListItem listItem : displayedConfigurationsList)
            {
              if (eNodeUserManager.calculateHasDataChanged(listItem.userGroup, listItem.module, listItem.restrictions))
                {
                  setModifiedRestrictions(listItem.userGroup, listItem.module);
                  eNodeUserManager.setModuleRestrictions(listItem.userGroup, listItem.module, listItem.restrictions);
                }
            }
       }
     
     /**
      * Applies first, so the WINDOW_CLOSING handler then finds no changes and disposes without
      * prompting.
      */
     private void doApplyAndExit()
       {
         doApply();
         doClose();
       }
     
     /**
      * Sends a synthetic closing event instead of disposing directly, so the Close button follows
      * the same prompt logic as the window's close control.
      */
     private void doClose()
       {
         dispatchEvent(
            new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
       }

     /**
      * Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION if the prompt is
      * dismissed. Callers treat CLOSED_OPTION like Cancel.
      */
     private int showMessageSaveChanges()
       {
         return JOptionPane.showConfirmDialog(this,
            bundle.getString("confirmSaveChanges"),
            bundle.getString("titleConfirm"),
            JOptionPane.YES_NO_CANCEL_OPTION);
       }

     /**
      * Returns at the first changed pair. With nothing displayed the list is empty and the result
      * is false, so no prompt appears.
      */
     private boolean calculateHasDataChanged()
       {
         for (DisplayedConfigurationsListItem listItem : displayedConfigurationsList)
            {
              boolean hasDataChanged =
                 eNodeUserManager.calculateHasDataChanged(listItem.userGroup, listItem.module, listItem.restrictions);
              if (hasDataChanged) return true;
            }
         return false;
       }

     private ActionListener actionApply = ae -> doApply();
     private ActionListener actionApplyAndExit = ae -> doApplyAndExit();
     private ActionListener actionClose = ae -> doClose();

     /**
      * The selections in effect at the last refresh(). They are restored when the user cancels a
      * selection change, and previouslySelected1 decides whether jComboBox2 must be refilled.
      */
     private ComboBoxItem previouslySelected1, previouslySelected2;

     private void addItemListeners()
       {
         // Removes first so a repeated call cannot register the shared listener twice, which would
         // run the prompt twice per event.
         removeItemListeners();
         jComboBox1.addItemListener(comboBoxItemListener);
         jComboBox2.addItemListener(comboBoxItemListener);
       }

     private void removeItemListeners()
       {
         removeItemListeners(jComboBox1);
         removeItemListeners(jComboBox2);
       }

     /**
      * Removes every item listener on the box, not only comboBoxItemListener.
      */
     private void removeItemListeners(JComboBox jComboBox)
       {
         ItemListener[] itemListeners = jComboBox.getItemListeners();
         for (ItemListener l : itemListeners) jComboBox.removeItemListener(l);
       }

     private ItemListener comboBoxItemListener = new ItemListener()
       {
         @Override public void itemStateChanged(ItemEvent e)
           {
             // Each selection change also raises a DESELECTED event for the old item; only the
             // SELECTED half is handled, so the prompt appears once.
             if (e.getStateChange() == ItemEvent.SELECTED)
               {
                 // Listeners stay detached while this handler runs. Otherwise refilling jComboBox2
                 // or restoring the old selections would raise nested selection events and reenter
                 // this handler.
                 removeItemListeners();

                 boolean allowChangeSelection;
                 if (calculateHasDataChanged())
                   {
                     int yesNoCancel = showMessageSaveChanges();
        
                     if (yesNoCancel == JOptionPane.YES_OPTION)
                       {
                         doApply();
                         allowChangeSelection = true;
                       }
                     else if (yesNoCancel == JOptionPane.NO_OPTION)
                       {
                         allowChangeSelection = true;
                       }
                     else
                       {
                         allowChangeSelection = false;
                       }
                   }
                 else
                   {
                     allowChangeSelection = true;
                   }

                 if (allowChangeSelection)
                   {
                     JComboBox jComboBox = (JComboBox)e.getSource();
        
                     if (jComboBox == jComboBox1)
                       {
                         // Same kind as before (group to group, module to module, or header to
                         // header), so jComboBox2 already holds the right list. For example,
                         // switching from one user group to another keeps the module list, and
                         // only the panels are rebuilt.
                         if (previouslySelected1 != null &&
                             previouslySelected1.sameType(e.getItem()))
                           {
                             refresh();
                           }
                         else
                           {
                             ComboBoxItem selected = (ComboBoxItem)e.getItem();
                             previouslySelected1 = selected;
                             jComboBox2.removeAllItems();
                             // A header item gives jComboBox2 a single "----" placeholder.
                             // refresh() then clears the view.
                             if (!selected.isSelection())
                                jComboBox2.addItem(new ComboBoxItem("----"));
                             else
                               {
                                 // A module was chosen, so jComboBox2 offers "All Users" followed
                                 // by every group; the else branch does the reverse for a chosen
                                 // group.
                                 if (selected.userGroup == null)
                                   {
                                     jComboBox2.addItem(comboBoxItemAllUsers);
                                     for (ENodeUserGroup userGroup : userGroupList)
                                        jComboBox2.addItem(new ComboBoxItem(userGroup));
                                   }
                                 else
                                   {
                                     jComboBox2.addItem(comboBoxItemAllModules);
                                     for (IENodeModule module : moduleList)
                                        jComboBox2.addItem(new ComboBoxItem(module));
                                   }
                              }
                            // By the time refresh() runs, the model has selected the first item
                            // added to jComboBox2, so the "All …" entry or the placeholder is
                            // shown first.
                            refresh();
                          }
                      }
                    else if (jComboBox == jComboBox2)
                      {
                        refresh();
                      }
                  }
                else
                  {
                    // Cancel or a dismissed prompt puts both boxes back as they were. The
                    // displayed panels, with their unapplied edits, are left in place.
                    jComboBox1.setSelectedItem(previouslySelected1);
                    jComboBox2.setSelectedItem(previouslySelected2);
                  }
                // Reattached on every path, including the cancel path, so later selections are
                // handled again.
                addItemListeners();
              }
          }
      };

    private ItemListener hideEmptyPermissionsListener = new ItemListener()
      {
        @Override public void itemStateChanged(ItemEvent e)
          {
            // With no pending edits the user is not asked, and NO_OPTION is used so the view
            // rebuilds straight away under the new checkbox state.
            int yesNoCancel = calculateHasDataChanged() ? showMessageSaveChanges() : JOptionPane.NO_OPTION;
            if (yesNoCancel == JOptionPane.YES_OPTION) doApply();
            if (yesNoCancel == JOptionPane.YES_OPTION || yesNoCancel == JOptionPane.NO_OPTION)
              {
                refresh();
              }
            else
              {
                // The listener is detached while the checkbox is put back, so the reverting toggle
                // does not prompt again. For example, a cancelled tick (SELECTED) sets the box
                // back to unticked.
                jCheckBoxHideEmptyPermissions.removeItemListener(this);
                jCheckBoxHideEmptyPermissions.setSelected(e.getStateChange() != ItemEvent.SELECTED);
                jCheckBoxHideEmptyPermissions.addItemListener(this);
              }
          }
      };

    // Variables declaration - do not modify                     
    private JButton jButtonApply;
    private JButton jButtonApplyAndExit;
    private JButton jButtonClose;
    private JCheckBox jCheckBoxHideEmptyPermissions;
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private JLabel jLabelLoggedInUserGroupLabel;
    private JLabel jLabelLoggedInUserGroupValue;
    private JLabel jLabelLoggedInUserLabel;
    private JLabel jLabelLoggedInUserValue;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPaneMain;
    // End of variables declaration                   
    
    private static class DisplayedConfigurationsListItem
      {
        ENodeUserGroup userGroup;
        IENodeModule module;
        IENodeModuleRestrictions restrictions;
        JPanel panel;
        
        public DisplayedConfigurationsListItem(
           ENodeUserGroup userGroup, IENodeModule module, IENodeModuleRestrictions restrictions, JPanel panel)
          {
            this.userGroup = userGroup;
            this.module = module;
            this.restrictions = restrictions;
          }
      }
    
    /**
     * The checkbox reads "hide", so an unticked box means panels for modules without restrictions
     * content are still added.
     */
    private boolean isAddEmptyPermissionsPanels()
      {
        return !jCheckBoxHideEmptyPermissions.isSelected();
      }
     
     
    /**
     * Asks the module for an editing panel over the given restrictions object. It tells the module
     * whether the group is the logged-in user's own group, compared by instance.
     */
    private JPanel getPermissionsPanel(ENodeUserGroup userGroup, IENodeModule module, IENodeModuleRestrictions moduleRestrictions)
      {
        boolean isLoggedInUser = eNodeUserManager.getUserLoggedIn().getUserGroup() == userGroup;
        try
          {
            return module.getNewRestrictionsPanel(moduleRestrictions, isLoggedInUser);
          }
        catch (Throwable ex)
          {
            if (isAddEmptyPermissionsPanels())
               return getNewErrorPanel();
            else
               return null;
          }
      }
    
     private DisplayedConfigurationsListItem getNewConfigurationListItem(ENodeUserGroup userGroup, IENodeModule module)
       {
         // The restrictions object from the manager's clone method is what the panel edits and
         // what doApply later passes back.
         IENodeModuleRestrictions moduleRestrictions =
            eNodeUserManager.getModuleRestrictionsClone(userGroup, module);

         DisplayedConfigurationsListItem displayedConfigurationsListItem =
            new DisplayedConfigurationsListItem(
               userGroup, module, moduleRestrictions, null);
         
         displayedConfigurationsListItem.panel =
            getPermissionsPanel(userGroup, module, moduleRestrictions);
         return displayedConfigurationsListItem;
       }

     /**
      * Keeps an entry only if it has a panel or empty panels are shown. A skipped entry is also
      * left out of displayedConfigurationsList, so it is never checked for changes or applied.
      */
     private void tryAddPermissionsPanel(ExpandingPanels expandingPanels, String panelTitle, ENodeUserGroup userGroup, IENodeModule module)
       {
         DisplayedConfigurationsListItem newConfigurationListItem =
            getNewConfigurationListItem(userGroup, module);
         if ((newConfigurationListItem.panel != null) || isAddEmptyPermissionsPanels())
           {
             displayedConfigurationsList.add(newConfigurationListItem);
             expandingPanels.add(panelTitle, newConfigurationListItem.panel);
           }
       }

     /**
      * Rebuilds the whole view from the two current selections, throwing away any panel edits not
      * yet applied. Callers must therefore prompt before calling it.
      */
     private void refresh()
       {
         ComboBoxItem selection1 = (ComboBoxItem)jComboBox1.getModel().getSelectedItem();
         ComboBoxItem selection2 = (ComboBoxItem)jComboBox2.getModel().getSelectedItem();

         // Stored here as well as in the item listener, so a later cancel restores exactly what
         // this refresh showed.
         previouslySelected1 = selection1;
         previouslySelected2 = selection2;

         if (selection1.isSelection())
           {
             displayedConfigurationsList.clear();
             // The "All …" entries are singletons compared by instance, so a text item with the
             // same label would not match.
             if (selection2 == comboBoxItemAllModules)
               {
                 ENodeUserGroup userGroup = selection1.userGroup;
                 ExpandingPanels expandingPanels = new ExpandingPanels();
                 for (IENodeModule module : moduleList)
                   {
                     String panelTitle = module.getENodeModuleInformation().getMenuName();
                     tryAddPermissionsPanel(expandingPanels, panelTitle, userGroup, module);
                   }
                 // For example, a group with three modules where one returns no panel, with "hide"
                 // ticked, shows two titled sections and tracks only those two.
                 jScrollPaneMain.setViewportView(expandingPanels.getPanel());
               }
             else if (selection2 == comboBoxItemAllUsers)
               {
                 IENodeModule module = selection1.module;
                 ExpandingPanels expandingPanels = new ExpandingPanels();
                 for (ENodeUserGroup userGroup : userGroupList)
                   {
                     String panelTitle = userGroup.getName();
                     tryAddPermissionsPanel(expandingPanels, panelTitle, userGroup, module);
                   }
                 jScrollPaneMain.setViewportView(expandingPanels.getPanel());
               }
             else
               {
                 // One group and one module are selected. Whichever box holds the group, the other
                 // holds the module.
                 ENodeUserGroup userGroup; IENodeModule module;

                 if (selection1.userGroup != null)
                   {
                     userGroup = selection1.userGroup;
                     module = selection2.module;
                   }
                 else
                   {
                     userGroup = selection2.userGroup;
                     module = selection1.module;
                   }

                 DisplayedConfigurationsListItem newConfigurationListItem =
                    getNewConfigurationListItem(userGroup, module);
                 // Added even when the panel is null, so changes to this single pair are still
                 // tracked. The null panel simply leaves the view empty.
                 displayedConfigurationsList.add(newConfigurationListItem);

                 jScrollPaneMain.setViewportView(newConfigurationListItem.panel);
               }
          }
        else
          {
            displayedConfigurationsList.clear();
            jScrollPaneMain.setViewportView(null);
          }
        // Called after the viewport is replaced so the new panel set is laid out and drawn.
        jScrollPaneMain.repaint();
        jScrollPaneMain.validate();
      }

    /**
     * A new panel is built on every call because a Swing component can have only one parent.
     */
    private JPanel getNewErrorPanel()
      {
        JPanel jPanel = new JPanel();
        jPanel.add(new JLabel("Error in module - could not retrieve restrictions panel."));
        return jPanel;
      }

    /**
     * Inner (non-static) class, so items can only be created from an instance of the dialog. An
     * item wraps exactly one of a user group, a module or a plain label, depending on which
     * constructor built it.
     */
    class ComboBoxItem
      {
        ENodeUserGroup userGroup;
        IENodeModule module;
        String string;

        ComboBoxItem(ENodeUserGroup userGroup)
          {
            this.userGroup = userGroup;
            string = userGroup.getName();
          }

        ComboBoxItem(IENodeModule module)
          {
            this.module = module;
            // The module's menu name is what both combo boxes show, and refresh() also uses it as
            // the section title.
            string = module.getENodeModuleInformation().getMenuName();
          }

        ComboBoxItem(String string)
          {
            this.string = string;
          }

        /**
         * False for headers, "----" and the "All …" entries, which carry only text.
         */
        boolean isSelection()
          {
            return isUserGroup() || isModule();
          }

        boolean isUserGroup()
          {
            return userGroup != null;
          }

        boolean isModule()
          {
            return module != null;
          }

        /**
         * Events can carry any Object; anything that is not a ComboBoxItem is never the same type.
         */
        boolean sameType(Object other)
          {
            if (other instanceof ComboBoxItem)
              {
                return sameType((ComboBoxItem)other);
              }
            return false;
          }

        boolean sameType(ComboBoxItem other)
          {
            if (isUserGroup()) return other.isUserGroup();
            if (isModule()) return other.isModule();
            return !other.isSelection(); // both are text-only placeholder items
          }

        @Override
        public String toString()
          {
            return string;
          }
      };

    /**
     * These two label items are created once and reused each time jComboBox2 is refilled, so
     * refresh() can recognise them by identity.
     */
    private ComboBoxItem comboBoxItemAllUsers = new ComboBoxItem("All Users");
    private ComboBoxItem comboBoxItemAllModules = new ComboBoxItem("All Modules");
     
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jComboBox1 = new javax.swing.JComboBox<>();
        jComboBox2 = new javax.swing.JComboBox<>();
        jScrollPaneMain = new javax.swing.JScrollPane();
        jButtonApplyAndExit = new javax.swing.JButton();
        jButtonApply = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabelLoggedInUserLabel = new javax.swing.JLabel();
        jLabelLoggedInUserValue = new javax.swing.JLabel();
        jLabelLoggedInUserGroupLabel = new javax.swing.JLabel();
        jLabelLoggedInUserGroupValue = new javax.swing.JLabel();
        jCheckBoxHideEmptyPermissions = new javax.swing.JCheckBox();

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        // Replaced by DO_NOTHING_ON_CLOSE in the constructor once this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.title")); // NOI18N
        // Modal, so showing the dialog blocks the caller until disposeWindow() runs.
        setModal(true);

        // These string models are only placeholders. The constructor empties both boxes before
        // adding ComboBoxItems, which all code outside this method expects.
        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBox2.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jButtonApplyAndExit.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jButtonApplyAndExit.text")); // NOI18N

        jButtonApply.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jButtonApply.text")); // NOI18N

        jButtonClose.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jButtonClose.text")); // NOI18N

        jLabelLoggedInUserLabel.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jLabelLoggedInUserLabel.text")); // NOI18N

        jLabelLoggedInUserValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelLoggedInUserValue.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jLabelLoggedInUserValue.text")); // NOI18N

        jLabelLoggedInUserGroupLabel.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jLabelLoggedInUserGroupLabel.text")); // NOI18N

        jLabelLoggedInUserGroupValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelLoggedInUserGroupValue.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jLabelLoggedInUserGroupValue.text")); // NOI18N

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelLoggedInUserGroupLabel)
                    .addComponent(jLabelLoggedInUserLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelLoggedInUserValue)
                    .addComponent(jLabelLoggedInUserGroupValue)))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLoggedInUserLabel)
                    .addComponent(jLabelLoggedInUserValue))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLoggedInUserGroupLabel)
                    .addComponent(jLabelLoggedInUserGroupValue)))
        );

        jCheckBoxHideEmptyPermissions.setText(eNodeBundle.getString("ENodeGUIUserRestrictionsWindow.jCheckBoxHideEmptyPermissions.text")); // NOI18N

        // The combo boxes and checkbox sit top left, the logged-in user details top right, the
        // scroll pane holding the restriction panels in the middle and the buttons along the
        // bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneMain)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 448, Short.MAX_VALUE)
                        .addComponent(jButtonApplyAndExit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonApply))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBox2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckBoxHideEmptyPermissions)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCheckBoxHideEmptyPermissions))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneMain, javax.swing.GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApplyAndExit)
                    .addComponent(jButtonApply)
                    .addComponent(jButtonClose))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes before the constructor fills the combo boxes.
        pack();
    }// </editor-fold>                        
}
