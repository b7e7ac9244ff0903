/*
 * Shows five check boxes that edit the flags of a RentaNixUserRestrictions. Beans Binding ties
 * each box's selected state, read-write, to one boolean property, so ticking a box writes to the
 * object and a change on the object updates the box. The labels come from the application resource
 * bundle. The constructor stores the restrictions object before building the components because
 * the bindings use that field, and it disables the user-permissions box when the panel is for the
 * logged-in user.
 */
package rentaNix.GUI;

import rentaNix.main.RentaNixUserRestrictions;
import rentaNix.main.ENodeMain;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Contains JCheckBox for each ENodeADH properties on which to set restrictions
 */
public class ENodeGUIDesignerPlatformRestrictionsPanel extends javax.swing.JPanel
{
    /**
     * Field initialisers run before the constructor body, so the bundle is ready when
     * initComponents reads the labels.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    
    
    private RentaNixUserRestrictions rentaNixUserRestrictions;
    
    
    public ENodeGUIDesignerPlatformRestrictionsPanel(RentaNixUserRestrictions userRestrictions, boolean isLoggedInUser)
    {
    	this.rentaNixUserRestrictions = userRestrictions;
    	// This must come after the field is set; otherwise the bindings would be created against a
    	// null source.
    	this.initComponents();
        
        // Disable changeUsers option if the user is the logged in user
        this.jCheckBoxCanChangeUserPermissions.setEnabled(!isLoggedInUser);
    }

    private javax.swing.JCheckBox jCheckBoxCanAccessManufacturerSettings;
    private javax.swing.JCheckBox jCheckBoxCanAccessProjectsOnDevice;
    private javax.swing.JCheckBox jCheckBoxCanChangeUserPermissions;
    private javax.swing.JCheckBox jCheckBoxCanModifyProjectTree;
    private javax.swing.JCheckBox jCheckBoxCanSendConfigurationFiles;

    /**
     * Collects all five bindings so they can be bound together at the end of initComponents.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;

    private void initComponents()
    {
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        rentaNixUserRestrictions = this.rentaNixUserRestrictions;

        jCheckBoxCanModifyProjectTree = new javax.swing.JCheckBox();
        jCheckBoxCanAccessManufacturerSettings = new javax.swing.JCheckBox();
        jCheckBoxCanChangeUserPermissions = new javax.swing.JCheckBox();
        jCheckBoxCanSendConfigurationFiles = new javax.swing.JCheckBox();
        jCheckBoxCanAccessProjectsOnDevice = new javax.swing.JCheckBox();

        jCheckBoxCanModifyProjectTree.setText(eNodeBundle.getString("ENodeGUIDesignerPlatformRestrictionsPanel.jCheckBoxCanModifyProjectTree.text")); 

        // The source is the restrictions object's canModifyProjectTree property and the target is
        // the box's selected property. With READ_WRITE, changes flow both ways.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, rentaNixUserRestrictions, org.jdesktop.beansbinding.ELProperty.create("${canModifyProjectTree}"), jCheckBoxCanModifyProjectTree, org.jdesktop.beansbinding.BeanProperty.create("selected")); 
        bindingGroup.addBinding(binding);

        jCheckBoxCanAccessManufacturerSettings.setText(eNodeBundle.getString("ENodeGUIDesignerPlatformRestrictionsPanel.jCheckBoxCanAccessManufacturerSettings.text")); 

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, rentaNixUserRestrictions, org.jdesktop.beansbinding.ELProperty.create("${canAccessManufacturerSettings}"), jCheckBoxCanAccessManufacturerSettings, org.jdesktop.beansbinding.BeanProperty.create("selected")); 
        bindingGroup.addBinding(binding);

        jCheckBoxCanChangeUserPermissions.setText(eNodeBundle.getString("ENodeGUIDesignerPlatformRestrictionsPanel.jCheckBoxCanChangeUserPermissions.text")); 

        // The box is named for changing user permissions but is bound to the canModifyUsers
        // property.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, rentaNixUserRestrictions, org.jdesktop.beansbinding.ELProperty.create("${canModifyUsers}"), jCheckBoxCanChangeUserPermissions, org.jdesktop.beansbinding.BeanProperty.create("selected")); 
        bindingGroup.addBinding(binding);

        jCheckBoxCanSendConfigurationFiles.setText(eNodeBundle.getString("ENodeGUIDesignerPlatformRestrictionsPanel.jCheckBoxCanSendConfigurationFiles.text")); 

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, rentaNixUserRestrictions, org.jdesktop.beansbinding.ELProperty.create("${canSendConfigurationFiles}"), jCheckBoxCanSendConfigurationFiles, org.jdesktop.beansbinding.BeanProperty.create("selected")); 
        bindingGroup.addBinding(binding);

        jCheckBoxCanAccessProjectsOnDevice.setText(eNodeBundle.getString("ENodeGUIDesignerPlatformRestrictionsPanel.jCheckBoxCanAccessProjectsOnDevice.text")); 

        // The box is named for projects on the device but is bound to the canAccessDeviceProjects
        // property.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, rentaNixUserRestrictions, org.jdesktop.beansbinding.ELProperty.create("${canAccessDeviceProjects}"), jCheckBoxCanAccessProjectsOnDevice, org.jdesktop.beansbinding.BeanProperty.create("selected")); 
        bindingGroup.addBinding(binding);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The boxes sit in two columns, with project tree and configuration files on the left and
        // user permissions and manufacturer settings on the right. The device-projects box is
        // alone on the row below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxCanAccessProjectsOnDevice)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxCanModifyProjectTree)
                            .addComponent(jCheckBoxCanSendConfigurationFiles))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxCanChangeUserPermissions)
                            .addComponent(jCheckBoxCanAccessManufacturerSettings))
                        .addContainerGap(65, Short.MAX_VALUE))))
        );
        // There are three rows, with each pair aligned on its text baseline. The
        // manufacturer-settings box has a fixed height of 23.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxCanModifyProjectTree)
                    .addComponent(jCheckBoxCanChangeUserPermissions))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxCanSendConfigurationFiles)
                    .addComponent(jCheckBoxCanAccessManufacturerSettings, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxCanAccessProjectsOnDevice)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Binding happens only after every binding has been added. At this point a READ_WRITE auto
        // binding copies each source value into its check box, so the boxes start with the
        // object's current flags.
        bindingGroup.bind();
    }

}
