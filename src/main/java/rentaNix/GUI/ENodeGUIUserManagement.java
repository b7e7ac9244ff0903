/*
 * A modal two-tab dialog manages the accounts and groups that eNodeUserManager reports as
 * accessible: a Users table with add, edit and remove buttons, and a Groups table with add,
 * rename, permissions and remove buttons. Each action calls the manager and then reloads userList
 * and groupList, rebuilding table rows so that model row r shows element r of the matching list.
 * The small jDialogAddUser form serves both adding and editing, and its OK and Cancel handlers are
 * swapped on every opening. Choosing a new group in a Users-table cell fires a model listener that
 * applies the change through the manager. Restriction edits made in permission windows are merged
 * into modifiedRestrictionsMap, which callers can read afterwards.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleLoadingManager;
import rentaNix.user.ENodeUser;
import rentaNix.user.ENodeUserGroup;
import rentaNix.user.ENodeUserManager;

import enode.common.generic.ArrayListMap;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeModuleID;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Row indexes from both tables are resolved directly against the cached lists, so every manager
 * call that changes users or groups must be followed by a reload.
 */
public class ENodeGUIUserManagement extends javax.swing.JDialog
{
private final ENodeUserManager eNodeUserManager;
private final ENodeModuleLoadingManager eNodeModuleLoadingManager;
/**
 * Snapshot from getAccessibleUserList; replaced on each refreshUsers, and model row r of
 * jTableUsers corresponds to element r.
 */
private ArrayList<ENodeUser> userList;
/**
 * Snapshot from getAccessibleUserGroupsList; it feeds the Groups table, the group cell editor and
 * the add-user combo box, so each of these is rebuilt from it after a reload.
 */
private ArrayList<ENodeUserGroup> groupList;
/**
 * Instance field initializers run before the constructor body, so the bundle is ready when
 * initComponents reads its label texts.
 */
private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

/**
 * Creates new form ENodeGUIUserManagement
 * @param parent The parent window this GUI window was launched from
 * @param eNodeUserManager A reference to the ENodeUserManager for all user management
 * @param eNodeModuleLoadingManager Required to gain access to modules and module restriction management
 */
public ENodeGUIUserManagement(Window parent, ENodeUserManager eNodeUserManager, ENodeModuleLoadingManager eNodeModuleLoadingManager) {
    // The parent becomes the owner window of this dialog.
    super(parent);
    // The j* component fields stay null until this call, so it must come before any line that
    // touches them.
    initComponents();

    // Row height is derived from the table font, e.g. a font of size 12 gives rows 17 pixels high.
    this.jTableGroups.setRowHeight(jTableGroups.getFont().getSize()+5);
    this.jTableUsers.setRowHeight(jTableUsers.getFont().getSize()+5);

    // The managers are assigned only after initComponents, which does not read them, but before
    // refresh, which needs eNodeUserManager.
    this.eNodeUserManager = eNodeUserManager;
    this.eNodeModuleLoadingManager = eNodeModuleLoadingManager;

    // Each button only delegates to a request method; all validation lives there.
    this.jButtonAddUser.addActionListener(ae -> {
        requestAddUser();
    });

    this.jButtonEditUser.addActionListener(ae -> {
        requestEditUser();
    });

    this.jButtonRemoveUser.addActionListener(ae -> {
        requestRemoveUser();
    });

    this.jButtonAddGroup.addActionListener(ae -> {
        requestAddGroup();
    });

    this.jButtonRenameGroup.addActionListener(ae -> {
        requestRenameGroup();
    });

    this.jButtonPermissions.addActionListener(ae -> {
        requestPermissions();
    });

 // Hidden right after wiring, so the listener stays attached but the button can't be clicked while
 // invisible.
 this.jButtonPermissions.setVisible(false);

    this.jButtonRemoveGroup.addActionListener(ae -> {
        requestRemoveGroup();
    });

    // Both tabs' close buttons and the Escape key are handed to ENodeHelper to close this dialog.
    ENodeHelper.addCloseOperation(jButtonClose1, this);
    ENodeHelper.addCloseOperation(jButtonClose2, this);
    ENodeHelper.addEscapeCloseOperation(this);

    // Fills both tables and installs the group cell editor before the dialog is shown.
    refresh();
   }

/**
 * Groups must be loaded before setupTableEditting, because the combo editor is built from
 * groupList; this whole sequence is rerun after any group change so the editor lists current
 * names.
 */
private void refresh()
{
    refreshUsers();
    refreshGroups();
    setupTableEditting();
    disableTableDrag();
}

/**
 * With header reordering off, view column 2 stays the Group column, which setupTableEditting and
 * usersTableChanged both rely on.
 */
private void disableTableDrag()
{
    jTableGroups.getTableHeader().setReorderingAllowed(false);
    jTableUsers.getTableHeader().setReorderingAllowed(false);
}

/**
 * Rebuilds the Users table from the manager; the change listener is detached first because each
 * setValueAt below fires an UPDATE event that would otherwise call changeUserGroup for every row.
 */
private void refreshUsers()
{
    jTableUsers.getModel().removeTableModelListener(usersTableChangeListener);

    userList = eNodeUserManager.getAccessibleUserList();

    DefaultTableModel tableModel = (DefaultTableModel) jTableUsers.getModel();
    // Clearing to zero rows before resizing drops all old values; e.g. three users give three
    // empty rows, numbered 1, 2 and 3 in column 0 by the loop.
    tableModel.setRowCount(0);
    tableModel.setRowCount(userList.size());

    for (int row=0; row<userList.size(); row++)
    {
        ENodeUser user = userList.get(row);

        int column = 0;

        // Column 0 holds a one-based row number; the post-increment moves on to username and then
        // group name.
        tableModel.setValueAt(row+1, row, column++);
        tableModel.setValueAt(user.getUsername(),row, column++);
        tableModel.setValueAt(user.getUserGroup().getName(),row, column++);
    }

    // Reattached only after all rows are written, so only later cell edits reach
    // usersTableChanged.
    jTableUsers.getModel().addTableModelListener(usersTableChangeListener);
}

private void refreshGroups()
{
    // No listener is involved here because no cell of the Groups table is editable.
    groupList = eNodeUserManager.getAccessibleUserGroupsList();

    DefaultTableModel tableModel = (DefaultTableModel) jTableGroups.getModel();
    tableModel.setRowCount(0);
    tableModel.setRowCount(groupList.size());

    for (int row=0; row<groupList.size(); row++)
    {
        ENodeUserGroup group = groupList.get(row);

        int column = 0;

        // Column 0 is the one-based row number, column 1 the group name.
        tableModel.setValueAt(row+1, row, column++);
        tableModel.setValueAt(group.getName(),row, column++);
    }
}


/**
 * Kept in one field so the same listener instance can be removed and added again; a fresh lambda
 * would not match in removeTableModelListener.
 */
private final TableModelListener usersTableChangeListener = tme -> usersTableChanged(tme);

/**
 * Applies group changes typed into the Users table; only UPDATE events are handled, and for a
 * single cell edit the first and last row are the same.
 */
private void usersTableChanged(TableModelEvent tme)
{
     if (tme.getType() == TableModelEvent.UPDATE)
     {
         for (int row=tme.getFirstRow(); row<=tme.getLastRow(); row++)
         {
             // The row index from the event is a model index and selects the user from the
             // matching position in userList.
             ENodeUser user = userList.get(row);

             // The edited column is the only editable one (Group), so its new value is a group
             // name chosen from the combo editor.
             String newGroupName = (String) jTableUsers.getValueAt(row, tme.getColumn());

             // A RuntimeException from the manager becomes an error message instead of escaping
             // from the Swing event handler.
             try
             {
                 this.eNodeUserManager.changeUserGroup(user, this.eNodeUserManager.getUserGroup(newGroupName));
             }
            catch (RuntimeException ex)
                {  ENodeLogger.generateErrorMessage(rootPane, ex.getLocalizedMessage());  }
          }

          // Reloading after every update makes the table show the manager's stored group, so a
          // failed change reverts on screen.
          refreshUsers();
     }
}

/**
 * Puts a combo-box editor on column 2 that offers the names in groupList; one click starts
 * editing, and terminateEditOnFocusLost ends the edit when the table loses focus so it doesn't
 * stay open.
 */
private void setupTableEditting()
{
    JTable table = jTableUsers;

    // The editor holds a snapshot of the current group names, so a group added or renamed later
    // appears only after this method runs again through refresh.
    DefaultCellEditor cellEditor = new DefaultCellEditor(new JComboBox(getNewComboBoxModelUserGroup()));
    cellEditor.setClickCountToStart(1);
    table.getColumnModel().getColumn(2).setCellEditor(cellEditor);
    table.putClientProperty("terminateEditOnFocusLost", true);
}

/**
 * Builds a raw model of group name strings in groupList order; an empty groupList gives an empty
 * model.
 */
private DefaultComboBoxModel getNewComboBoxModelUserGroup()
{
    DefaultComboBoxModel model = new DefaultComboBoxModel();

    for (ENodeUserGroup group : groupList)
        model.addElement(group.getName());

    return model;
}

/**
 * Maps the combo model's selected name back to its ENodeUserGroup; the outer loop only repeats the
 * same search, so the result depends only on the selected item.
 */
private ENodeUserGroup getUserGroup(ComboBoxModel model)
{
    for (int i=0; i<model.getSize(); i++)
        for (ENodeUserGroup group : groupList)
            if (group.getName().equals(model.getSelectedItem()))
                return group;

    // Reached when the model is empty or nothing matches, e.g. a null selection never equals a
    // group name.
    throw new RuntimeException("Could not find user group");
}

/**
 * Returns null when no row is selected (getSelectedRow gives -1); otherwise the view row is
 * converted to a model row before indexing userList.
 */
private ENodeUser getSelectedUser()
{
    JTable table = jTableUsers;
    int selectedRow = table.getSelectedRow();
    if (selectedRow >= 0)
         return userList.get(table.convertRowIndexToModel(selectedRow));
    else return null;
}

/**
 * Same lookup as getSelectedUser but for the Groups table and groupList.
 */
private ENodeUserGroup getSelectedUserGroup()
{
    JTable table = jTableGroups;
    int selectedRow = table.getSelectedRow();
    if (selectedRow >= 0)
         return groupList.get(table.convertRowIndexToModel(selectedRow));
   else return null;
}

/**
 * Removes every existing listener before adding the new one, so the reused OK and Cancel buttons
 * run only the handler of the latest opening; otherwise each opening would stack another handler
 * and one OK click would act several times.
 */
private void setActionListener(JButton c, ActionListener in_listener)
{
    ActionListener[] listeners = c.getActionListeners();
    for (ActionListener listener : listeners)
        c.removeActionListener(listener);

    c.addActionListener(in_listener);
}

/**
 * Opens the shared form in add mode, with empty fields and the group chooser shown.
 */
private void requestAddUser()
{
    jDialogAddUser.setTitle("Add User");

    jTextFieldAddUserUsername.setText("");
    jPasswordFieldAddUserPassword.setText("");
    jPasswordFieldAddUserPasswordConfirm.setText("");
    jLabelUserGroup.setVisible(true);
    jComboBoxAddUserGroup.setVisible(true);
    // Rebuilt on each opening so groups added since the last one are offered.
    jComboBoxAddUserGroup.setModel(getNewComboBoxModelUserGroup());

    setActionListener(jButtonAddUserCancel, ae -> {
        jDialogAddUser.setVisible(false);
    });

    setActionListener(jButtonAddUserOK, ae -> {
        String username = jTextFieldAddUserUsername.getText();
        String password = new String(jPasswordFieldAddUserPassword.getPassword());
        String passwordConfirm = new String(jPasswordFieldAddUserPasswordConfirm.getPassword());

        // An empty username does nothing, with no message, and the form stays open.
        if (!username.isEmpty())
        {
            // Existing names are rejected before the passwords are compared, so a duplicate name
            // is reported even when the passwords differ.
            if (!this.eNodeUserManager.userExists(username))
            {
                // On a mismatch an error is shown and the form stays open with its input.
                if (password.equals(passwordConfirm))
                  {
                      // Throws from getUserGroup when no group is selected in the combo box.
                      this.eNodeUserManager.addNewUser(username, password, getUserGroup(jComboBoxAddUserGroup.getModel()));
                      jDialogAddUser.setVisible(false);
                      refreshUsers();
                  }
                  else JOptionPane.showMessageDialog(jDialogAddUser, eNodeBundle.getString("passwordMismatch"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
            else JOptionPane.showMessageDialog(jDialogAddUser, eNodeBundle.getString("addUserUsernameExists"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    });

    jDialogAddUser.pack();
    jDialogAddUser.setLocationRelativeTo(this);
    // The form is application-modal, so this call blocks until OK or Cancel hides it.
    jDialogAddUser.setVisible(true);
}

/**
 * Does nothing without a selected user; the username is prefilled and the group widgets are hidden
 * because the group is changed in the table instead.
 */
private void requestEditUser()
{
    ENodeUser selectedUser = getSelectedUser();

    if (selectedUser != null)
    {
        jDialogAddUser.setTitle("Edit User");

        jTextFieldAddUserUsername.setText(selectedUser.getUsername());
        jPasswordFieldAddUserPassword.setText("");
        jPasswordFieldAddUserPasswordConfirm.setText("");
        jLabelUserGroup.setVisible(false);
        jComboBoxAddUserGroup.setVisible(false);

        setActionListener(jButtonAddUserCancel, ae -> {
            jDialogAddUser.setVisible(false);
        });

        // The handler captures selectedUser from this call, which is why it has to replace the one
        // installed by the previous opening.
        setActionListener(jButtonAddUserOK, ae -> {
            String username = jTextFieldAddUserUsername.getText();
            String password = new String(jPasswordFieldAddUserPassword.getPassword());
            String passwordConfirm = new String(jPasswordFieldAddUserPasswordConfirm.getPassword());

            // Only the password match is checked here; the name, whether changed or not, goes
            // straight to changeUser.
            if (password.equals(passwordConfirm))
            {
               this.eNodeUserManager.changeUser(selectedUser, username, password);
               jDialogAddUser.setVisible(false);
               refreshUsers();
            }
              else JOptionPane.showMessageDialog(jDialogAddUser, eNodeBundle.getString("passwordMismatch"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);

        });

        jDialogAddUser.pack();
        jDialogAddUser.setLocationRelativeTo(this);
        jDialogAddUser.setVisible(true);
    }
}

/**
 * Removes the selected user unless it is the same object the manager reports as logged in; that
 * case shows an error.
 */
private void requestRemoveUser()
{
    ENodeUser selectedUser = getSelectedUser();

    if (selectedUser != null)
      {
          if (selectedUser != this.eNodeUserManager.getUserLoggedIn())
           {
               this.eNodeUserManager.removeUser(selectedUser);
               refreshUsers();
           }
              else JOptionPane.showMessageDialog(this, eNodeBundle.getString("deleteUserDeletingCurrent"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
      }
}

/**
 * showInputDialog returns null on Cancel, and null or an empty name does nothing.
 */
private void requestAddGroup()
{
    String newGroupName = JOptionPane.showInputDialog(this, eNodeBundle.getString("enterNewUserGroup"), eNodeBundle.getString("enterNewUserGroupTitle"), JOptionPane.QUESTION_MESSAGE);

    if ((newGroupName != null)
        && (!newGroupName.isEmpty()))
    {
        // A name is free only when the manager finds no group for it.
        if (this.eNodeUserManager.getUserGroup(newGroupName) == null)
        {
            this.eNodeUserManager.addNewUserGroup(newGroupName);
            // Full refresh, not only the group table, so the cell editor also offers the new
            // group.
            refresh();
        }
           else JOptionPane.showMessageDialog(this, eNodeBundle.getString("nameAlreadyExists"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
    }
}

/**
 * The prompt starts with the current name, so confirming it unchanged hits the nameAlreadyExists
 * error, since getUserGroup finds the group itself.
 */
private void requestRenameGroup()
{
    ENodeUserGroup group = getSelectedUserGroup();

    if (group != null)
    {
        String newGroupName = JOptionPane.showInputDialog(this, eNodeBundle.getString("enterRenameUserGroup"), group.getName());

        if ((newGroupName != null)
            && (!newGroupName.isEmpty()))
        {
            if (this.eNodeUserManager.getUserGroup(newGroupName) == null)
            {
                this.eNodeUserManager.rename(group, newGroupName);
                // Users are reloaded too because the Users table shows group names.
                refresh();
            }
               else JOptionPane.showMessageDialog(this, eNodeBundle.getString("nameAlreadyExists"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}

/**
 * Collects, per group, the module IDs reported changed by each permissions window opened from this
 * dialog, over the dialog's whole lifetime.
 */
private final Map<ENodeUserGroup, ArrayList<ENodeModuleID>> modifiedRestrictionsMap = new ArrayListMap();

/**
 * Returns the live map, so later merges are visible through the returned reference.
 */
public Map<ENodeUserGroup, ArrayList<ENodeModuleID>> getModifiedRestrictionsMap()
    { return modifiedRestrictionsMap; }

/**
 * For each group, makes sure a list exists, strips from the incoming list any module already
 * recorded and appends the rest; e.g. recorded [A, B] and incoming [B, C] leave the incoming list
 * as [C] and the recorded one as [A, B, C].
 */
private void addModifiedRestrictions(Map<ENodeUserGroup,ArrayList<ENodeModuleID>> moreMappings)
{
    for (Map.Entry<ENodeUserGroup, ArrayList<ENodeModuleID>> entry : moreMappings.entrySet())
    {
          modifiedRestrictionsMap.putIfAbsent(entry.getKey(), new ArrayList<>()); //check for group in keyset and add reference if absent
          ArrayList<ENodeModuleID> existingModulesList = modifiedRestrictionsMap.get(entry.getKey());
          ArrayList<ENodeModuleID> newModulesList = entry.getValue();
          // This changes the caller's list in place.
          newModulesList.removeAll(existingModulesList); //prevents duplication
          existingModulesList.addAll(newModulesList);
    }
}

/**
 * Opens the restrictions window preselected with the selected group, which may be null when no row
 * is selected.
 */
private void requestPermissions()
{
    ENodeGUIUserRestrictionsWindow window = new ENodeGUIUserRestrictionsWindow(this, this.eNodeUserManager, this.eNodeModuleLoadingManager);
    window.setSelection(getSelectedUserGroup());
    // windowClosing fires when the window's close control is used, so changes are merged only on
    // that path; hiding or disposing the window in code does not fire it.
    window.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent we) {addModifiedRestrictions(window.getModifiedRestrictionsMap());}
    });
    window.setVisible(true);
}

/**
 * Groups that still have users can't be removed; after a removal a full refresh drops the name
 * from the cell editor too.
 */
private void requestRemoveGroup()
{
    ENodeUserGroup group = getSelectedUserGroup();

    if (group != null)
    {
        if (!group.hasUsers())
        {
             this.eNodeUserManager.removeUserGroup(group);
             refresh();
        }
          else JOptionPane.showMessageDialog(this, eNodeBundle.getString("deleteUserGroupHasUsers"), eNodeBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
    }
}

/**
 * This method is called from within the constructor to initialize the form.
 */
@SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

    // Builds the widgets and layouts of the main dialog and of the shared user form; texts come
    // from eNodeBundle.
    jDialogAddUser = new javax.swing.JDialog();
    jLabelUsername = new javax.swing.JLabel();
    jLabelPassword = new javax.swing.JLabel();
    jLabelConfirmPassword = new javax.swing.JLabel();
    jLabelUserGroup = new javax.swing.JLabel();
    jTextFieldAddUserUsername = new javax.swing.JTextField();
    jPasswordFieldAddUserPassword = new javax.swing.JPasswordField();
    jPasswordFieldAddUserPasswordConfirm = new javax.swing.JPasswordField();
    jComboBoxAddUserGroup = new javax.swing.JComboBox<>();
    jButtonAddUserCancel = new javax.swing.JButton();
    jButtonAddUserOK = new javax.swing.JButton();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jPanelUserManagement = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    jTableUsers = new javax.swing.JTable();
    jButtonAddUser = new javax.swing.JButton();
    jButtonEditUser = new javax.swing.JButton();
    jButtonRemoveUser = new javax.swing.JButton();
    jButtonClose1 = new javax.swing.JButton();
    jPanelGroupManagement = new javax.swing.JPanel();
    jScrollPane2 = new javax.swing.JScrollPane();
    jTableGroups = new javax.swing.JTable();
    jButtonAddGroup = new javax.swing.JButton();
    jButtonRenameGroup = new javax.swing.JButton();
    jButtonRemoveGroup = new javax.swing.JButton();
    jButtonClose2 = new javax.swing.JButton();
    jButtonPermissions = new javax.swing.JButton();

    jDialogAddUser.setLocationByPlatform(true);
    // The user form blocks input to the other windows of the application while open.
    jDialogAddUser.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

    jLabelUsername.setText(eNodeBundle.getString("ENodeGUIUserManagement.jLabelUsername.text")); // NOI18N

    jLabelPassword.setText(eNodeBundle.getString("ENodeGUIUserManagement.jLabelPassword.text")); // NOI18N

    jLabelConfirmPassword.setText(eNodeBundle.getString("ENodeGUIUserManagement.jLabelConfirmPassword.text")); // NOI18N

    jLabelUserGroup.setText(eNodeBundle.getString("ENodeGUIUserManagement.jLabelUserGroup.text")); // NOI18N

    // These items are replaced by a model of real group names in requestAddUser before the form is
    // shown.
    jComboBoxAddUserGroup.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

    jButtonAddUserCancel.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonAddUserCancel.text")); // NOI18N

    jButtonAddUserOK.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonAddUserOK.text")); // NOI18N

    javax.swing.GroupLayout jDialogAddUserLayout = new javax.swing.GroupLayout(jDialogAddUser.getContentPane());
    jDialogAddUser.getContentPane().setLayout(jDialogAddUserLayout);
    jDialogAddUserLayout.setHorizontalGroup(
        jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jDialogAddUserLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jDialogAddUserLayout.createSequentialGroup()
                    .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelUsername)
                        .addComponent(jLabelPassword)
                        .addComponent(jLabelConfirmPassword)
                        .addComponent(jLabelUserGroup))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jTextFieldAddUserUsername, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                        .addComponent(jPasswordFieldAddUserPassword, javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(jPasswordFieldAddUserPasswordConfirm, javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(jComboBoxAddUserGroup, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jDialogAddUserLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonAddUserOK)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonAddUserCancel)))
            .addContainerGap())
    );
    jDialogAddUserLayout.setVerticalGroup(
        jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jDialogAddUserLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelUsername)
                .addComponent(jTextFieldAddUserUsername, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelPassword)
                .addComponent(jPasswordFieldAddUserPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelConfirmPassword)
                .addComponent(jPasswordFieldAddUserPasswordConfirm, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelUserGroup)
                .addComponent(jComboBoxAddUserGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGap(18, 18, Short.MAX_VALUE)
            .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonAddUserCancel)
                .addComponent(jButtonAddUserOK))
            .addContainerGap())
    );

    // Closing disposes the dialog instead of only hiding it.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(eNodeBundle.getString("ENodeGUIUserManagement.title")); // NOI18N
    setLocationByPlatform(true);
    // Application-modal, so a blocking setVisible(true) by the caller returns only after this
    // dialog closes.
    setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
    setType(java.awt.Window.Type.UTILITY);

    // The single empty starting row is cleared by refreshUsers; the three columns are number, user
    // and group.
    jTableUsers.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {
            {null, null, null}
        },
        new String [] {
            "", "User", "Group"
        }
    ) {
        // Only the Group column is editable, which is why usersTableChanged treats every update as
        // a group name.
        boolean[] canEdit = new boolean [] {
            false, false, true
        };

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
        }
    });
    // Single selection keeps getSelectedRow to exactly one target for edit and remove.
    jTableUsers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    jScrollPane1.setViewportView(jTableUsers);

    jButtonAddUser.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonAddUser.text")); // NOI18N

    jButtonEditUser.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonEditUser.text")); // NOI18N

    jButtonRemoveUser.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonRemoveUser.text")); // NOI18N

    jButtonClose1.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonClose1.text")); // NOI18N

    javax.swing.GroupLayout jPanelUserManagementLayout = new javax.swing.GroupLayout(jPanelUserManagement);
    jPanelUserManagement.setLayout(jPanelUserManagementLayout);
    jPanelUserManagementLayout.setHorizontalGroup(
        jPanelUserManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanelUserManagementLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanelUserManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                .addGroup(jPanelUserManagementLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonAddUser)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonEditUser)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonRemoveUser)
                    .addGap(18, 18, 18)
                    .addComponent(jButtonClose1)))
            .addContainerGap())
    );
    jPanelUserManagementLayout.setVerticalGroup(
        jPanelUserManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanelUserManagementLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
            .addGap(18, 18, 18)
            .addGroup(jPanelUserManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonAddUser)
                .addComponent(jButtonEditUser)
                .addComponent(jButtonRemoveUser)
                .addComponent(jButtonClose1))
            .addContainerGap())
    );

    jTabbedPane1.addTab(eNodeBundle.getString("ENodeGUIUserManagement.jPanelUserManagement.TabConstraints.tabTitle"), jPanelUserManagement); // NOI18N

    // The two columns are number and group name.
    jTableGroups.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {
            {null, null}
        },
        new String [] {
            "", "Group"
        }
    ) {
        // No Groups cell is editable; renaming goes through requestRenameGroup.
        boolean[] canEdit = new boolean [] {
            false, false
        };

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
        }
    });
    // Single selection keeps rename, permissions and remove working on one group.
    jTableGroups.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    jScrollPane2.setViewportView(jTableGroups);

    jButtonAddGroup.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonAddGroup.text")); // NOI18N

    jButtonRenameGroup.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonRenameGroup.text")); // NOI18N

    jButtonRemoveGroup.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonRemoveGroup.text")); // NOI18N

    jButtonClose2.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonClose2.text")); // NOI18N

    jButtonPermissions.setText(eNodeBundle.getString("ENodeGUIUserManagement.jButtonPermissions.text")); // NOI18N

    javax.swing.GroupLayout jPanelGroupManagementLayout = new javax.swing.GroupLayout(jPanelGroupManagement);
    jPanelGroupManagement.setLayout(jPanelGroupManagementLayout);
    jPanelGroupManagementLayout.setHorizontalGroup(
        jPanelGroupManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanelGroupManagementLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanelGroupManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                .addGroup(jPanelGroupManagementLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonAddGroup)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonRenameGroup)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonPermissions)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonRemoveGroup)
                    .addGap(18, 18, 18)
                    .addComponent(jButtonClose2)))
            .addContainerGap())
    );
    jPanelGroupManagementLayout.setVerticalGroup(
        jPanelGroupManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanelGroupManagementLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
            .addGap(18, 18, 18)
            .addGroup(jPanelGroupManagementLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonAddGroup)
                .addComponent(jButtonRenameGroup)
                .addComponent(jButtonRemoveGroup)
                .addComponent(jButtonClose2)
                .addComponent(jButtonPermissions))
            .addContainerGap())
    );

    jTabbedPane1.addTab(eNodeBundle.getString("ENodeGUIUserManagement.jPanelGroupManagement.TabConstraints.tabTitle"), jPanelGroupManagement); // NOI18N

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
    );

    // Sizes the dialog to its components' preferred sizes.
    pack();
}// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddGroup;
    private javax.swing.JButton jButtonAddUser;
    private javax.swing.JButton jButtonAddUserCancel;
    private javax.swing.JButton jButtonAddUserOK;
    private javax.swing.JButton jButtonClose1;
    private javax.swing.JButton jButtonClose2;
    private javax.swing.JButton jButtonEditUser;
    private javax.swing.JButton jButtonPermissions;
    private javax.swing.JButton jButtonRemoveGroup;
    private javax.swing.JButton jButtonRemoveUser;
    private javax.swing.JButton jButtonRenameGroup;
    /**
     * Holds group names as strings, which getUserGroup maps back to group objects.
     */
    private javax.swing.JComboBox<String> jComboBoxAddUserGroup;
    /**
     * Shared form for both adding and editing users; its title, visible widgets and button
     * handlers are set on each opening.
     */
    private javax.swing.JDialog jDialogAddUser;
    private javax.swing.JLabel jLabelConfirmPassword;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JLabel jLabelUserGroup;
    private javax.swing.JLabel jLabelUsername;
    private javax.swing.JPanel jPanelGroupManagement;
    private javax.swing.JPanel jPanelUserManagement;
    private javax.swing.JPasswordField jPasswordFieldAddUserPassword;
    private javax.swing.JPasswordField jPasswordFieldAddUserPasswordConfirm;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTable jTableGroups;
    private javax.swing.JTable jTableUsers;
    private javax.swing.JTextField jTextFieldAddUserUsername;
    // End of variables declaration//GEN-END:variables
}
