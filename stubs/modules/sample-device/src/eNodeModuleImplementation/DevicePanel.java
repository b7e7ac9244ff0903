/*
 * Sample module standing in for the maker's device modules (not the real
 * module): the panel of the sample device "SE5901".
 */
package eNodeModuleImplementation;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.treenode.ENodeTreeNode;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the device's name and module, its ports and the ADH applications
 * under each port.
 */
class DevicePanel extends JPanel
{
    private final ENodeModule module;
    private final JLabel jLabelTitle = new JLabel();
    private final DefaultListModel<String> portListModel = new DefaultListModel<>();

    DevicePanel(ENodeModule module)
    {
        super(new BorderLayout(5, 5));
        this.module = module;
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel jPanelNorth = new JPanel(new BorderLayout(5, 5));
        jPanelNorth.add(jLabelTitle, BorderLayout.NORTH);
        jPanelNorth.add(new JLabel("Ports and ADH applications:"), BorderLayout.SOUTH);
        add(jPanelNorth, BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(portListModel)), BorderLayout.CENTER);
    }

    /**
     * Show the device's current name, ports and applications.
     */
    void refresh()
    {
        ENodeTreeNode treeNode = module.getTreeNode();
        ENodeModuleInformation information = module.getENodeModuleInformation();
        jLabelTitle.setText(treeNode.getText() + "   (" + information.getMenuName() + " v" + information.getModuleVersion()
                + ", " + String.join("/", information.getENodeDeviceProcessorTypes()) + ", sample device module)");
        portListModel.clear();
        for (ENodeTreeNode portTreeNode : treeNode.childrenList())
        {
            IENodeCommunicationPort port = portTreeNode.getENodeCommunicationPort();
            String line = portTreeNode.getText();
            if (port instanceof ENodeEthernet)
            {
                line += "   " + ((ENodeEthernet) port).getIpAddress();
            }
            portListModel.addElement(line);
            for (ENodeTreeNode applicationTreeNode : portTreeNode.childrenList())
            {
                portListModel.addElement("        " + applicationTreeNode.getText());
            }
        }
    }
}
