/*
 * Edits one Ethernet channel through three address fields and a DHCP check box. The constructor
 * builds the components, binds each address field to its channel setter, and fills every field
 * from the channel. addNotify fills them again each time the panel is shown. Typed text reaches
 * the channel through a document listener, then addressEdited, then the setter, and only when it
 * forms a valid address. The updatingFields flag stops showSettings' own writes from flowing back
 * into the channel.
 */
package enode.common.comport.GUI;

import enode.common.comport.ENodeEthernet;
import enode.common.generic.JIpTextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel editing one Ethernet channel: IP address, subnet mask, gateway and DHCP. Every valid address
 * typed is written to the channel at once.
 */
public class ENodeEthernetDefaultPanel extends JPanel
{
    private final ResourceBundle bundle = ResourceBundle.getBundle("rentaNix/resources/ENodeBundle");
    /**
     * The channel whose setters every binding calls.
     */
    private final ENodeEthernet ethernet;
    /**
     * True only while showSettings is filling the fields.
     */
    private boolean updatingFields = false;

    private JLabel jLabelName;
    private JLabel jLabelIPAddress;
    private JLabel jLabelSubnetMask;
    private JLabel jLabelGateway;
    private JIpTextField jIpTextFieldIPAddress;
    private JIpTextField jIpTextFieldSubnetMask;
    private JIpTextField jIpTextFieldGateway;
    private JCheckBox jCheckBoxDHCP;

    /**
     * @param ethernet the channel to edit
     */
    public ENodeEthernetDefaultPanel(ENodeEthernet ethernet)
    {
        this.ethernet = ethernet;
        initComponents();
        showSettings();
    }

    /**
     * @return the field editing the channel's IP address
     */
    public JIpTextField getJIpTextFieldIPAddress()
    {
        // This is the same field bound to setIpAddress, so valid text put into it is written to
        // the channel.
        return jIpTextFieldIPAddress;
    }

    /**
     * Shows the current settings each time the panel is displayed.
     */
    @Override
    public void addNotify()
    {
        // The parent's addNotify runs first, then the fields are refilled, so values loaded into
        // the channel after this panel was built are shown.
        super.addNotify();
        showSettings();
    }

    private void showSettings()
    {
        // setText replaces each field's document content and fires document events; without the
        // flag, those events would go through addressEdited back into the channel.
        updatingFields = true;
        jLabelName.setText(ethernet.getTreeNode().getText());
        jIpTextFieldIPAddress.setText(ethernet.getIpAddress());
        jIpTextFieldSubnetMask.setText(ethernet.getSubnetMask());
        jIpTextFieldGateway.setText(ethernet.getGateway());
        // setSelected fires no ActionEvent, so the DHCP listener is not triggered here.
        jCheckBoxDHCP.setSelected(ethernet.isUseDHCP());
        updatingFields = false;
    }

    /**
     * Writes the field's address into the channel whenever the text is a valid address.
     */
    private void bindAddress(JIpTextField field, Consumer<String> setter)
    {
        // All three document callbacks share one handler, so typing, deleting and attribute
        // changes are treated alike.
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                addressEdited(field, setter);
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                addressEdited(field, setter);
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                addressEdited(field, setter);
            }
        });
    }

    private void addressEdited(JIpTextField field, Consumer<String> setter)
    {
        // Text that is not a valid address, such as a partly typed "192.168.", is not written, and
        // the channel keeps its last valid value.
        if (!updatingFields && field.isValidIpAddress())
        {
            setter.accept(field.getText());
        }
    }

    private void jCheckBoxDHCPActionPerformed(ActionEvent evt)
    {
        // The check box writes immediately and needs no validation.
        ethernet.setUseDHCP(jCheckBoxDHCP.isSelected());
    }

    private void initComponents()
    {
        jLabelName = new JLabel();
        jLabelIPAddress = new JLabel();
        jLabelSubnetMask = new JLabel();
        jLabelGateway = new JLabel();
        jIpTextFieldIPAddress = new JIpTextField();
        jIpTextFieldSubnetMask = new JIpTextField();
        jIpTextFieldGateway = new JIpTextField();
        jCheckBoxDHCP = new JCheckBox();

        jLabelName.setFont(jLabelName.getFont().deriveFont(Font.BOLD));

        jLabelIPAddress.setText(bundle.getString("ENodeEthernetDefaultPanel.jLabelIPAddress.text")); // NOI18N
        jLabelSubnetMask.setText(bundle.getString("ENodeEthernetDefaultPanel.jLabelSubnetMask.text")); // NOI18N
        jLabelGateway.setText(bundle.getString("ENodeEthernetDefaultPanel.jLabelGateway.text")); // NOI18N
        jCheckBoxDHCP.setText(bundle.getString("ENodeEthernetDefaultPanel.jCheckBoxDHCP.text")); // NOI18N

        // Each field is bound to its own setter through a method reference. This must follow field
        // creation; while the panel is being built the channel is updated only after the
        // constructor's showSettings clears the flag.
        bindAddress(jIpTextFieldIPAddress, ethernet::setIpAddress);
        bindAddress(jIpTextFieldSubnetMask, ethernet::setSubnetMask);
        bindAddress(jIpTextFieldGateway, ethernet::setGateway);
        jCheckBoxDHCP.addActionListener(this::jCheckBoxDHCPActionPerformed);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The name and the DHCP check box span the width, while the labels and address fields form
        // two columns between them.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelName)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelIPAddress)
                                        .addComponent(jLabelSubnetMask)
                                        .addComponent(jLabelGateway))
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jIpTextFieldIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jIpTextFieldSubnetMask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jIpTextFieldGateway, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jCheckBoxDHCP)
        );
        // Each label and its field share a baseline-aligned row, stacked between the name and the
        // check box.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(jLabelName)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelIPAddress)
                                .addComponent(jIpTextFieldIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelSubnetMask)
                                .addComponent(jIpTextFieldSubnetMask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelGateway)
                                .addComponent(jIpTextFieldGateway, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jCheckBoxDHCP)
        );
    }
}
