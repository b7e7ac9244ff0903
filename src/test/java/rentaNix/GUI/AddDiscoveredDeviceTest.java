/*
 * Starts the program with simulated discovered devices through DeviceTabDriver, adds one of them
 * with the Devices tab's add button, and then reads the project tree from the main window's
 * private rootTreeNode. The tests check the device module that is added, its Ethernet port at
 * child 0 with the device's IP, its serial port at child 1, and the Modbus client or server
 * applications created from the protocols the device reports. Two cases show refusal: a model that
 * no module matches, and a protocol list that would put too many applications on the serial port.
 */
package rentaNix.GUI;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.ENodeSerial;
import enode.common.treenode.ENodeTreeNode;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeMain;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Adding a discovered device to the project (the last button of the Devices tab).
 */
public class AddDiscoveredDeviceTest
{
    private DeviceTabDriver tab;

    @AfterEach
    public void close() throws Exception
    {
        tab.close();
    }

    private ENodeTreeNode root() throws Exception
    {
        return (ENodeTreeNode) ProgramDriver.field(tab.driver.main, "rootTreeNode");
    }

    /** The base names of the applications under a port, in tree order. */
    private static List<String> applications(ENodeTreeNode port) throws Exception
    {
        // Each child must be a Modbus module; the list holds their base names, such as "Modbus
        // (C)", in tree order.
        return ProgramDriver.onEdt(() ->
        {
            List<String> names = new ArrayList<>();
            for (ENodeTreeNode child : port.childrenList())
            {
                assertEquals("Modbus", child.getENodeModule().getENodeModuleInformation().getModuleID().getModuleName());
                names.add(child.getBaseName());
            }
            return names;
        });
    }

    /** Adds the discovered device at the IP and returns the device node added to the project. */
    private ENodeTreeNode add(String ip) throws Exception
    {
        // Discovery, selection and the click go through the tab; the device node is added after
        // the click, so the test waits until the empty project's root has one child and returns
        // that child.
        tab.discover(2);
        tab.select(ip);
        tab.click("jButtonAddDevice");
        ProgramDriver.waitUntil("the device in the project", () -> root().getChildCount() == 1);
        return (ENodeTreeNode) root().getChildAt(0);
    }

    @Test
    public void addsTheDeviceModuleWithItsIPAndTheProtocolsItsAPInformationNames() throws Exception
    {
        // AP information: Modbus TCP Client, Modbus TCP Server, Modbus RTU Master
        tab = DeviceTabDriver.withDevices("--protocols", "7");
        ENodeTreeNode device = add(DeviceTabDriver.SECOND);

        assertEquals("SE5901", device.getENodeModule().getENodeModuleInformation().getModuleID().getModuleName());
        ENodeTreeNode ethernet = (ENodeTreeNode) device.getChildAt(0);
        ENodeTreeNode serial = (ENodeTreeNode) device.getChildAt(1);
        assertInstanceOf(ENodeSerial.class, serial.getENodeCommunicationPort());
        assertEquals(DeviceTabDriver.SECOND, ((ENodeEthernet) ethernet.getENodeCommunicationPort()).getIpAddress());
        // The applications can be added after the device node appears, so the test waits for all
        // three: client and server on Ethernet, and one "Modbus (C)" on serial for RTU Master.
        ProgramDriver.waitUntil("three applications", () -> ethernet.getChildCount() + serial.getChildCount() == 3);
        assertEquals(List.of("Modbus (C)", "Modbus (S)"), applications(ethernet));
        assertEquals(List.of("Modbus (C)"), applications(serial));
    }

    @Test
    public void aDeviceNoModuleMatchesIsNotAllowed() throws Exception
    {
        tab = DeviceTabDriver.withDevices("--model", "XG5000-A");
        tab.discover(2);
        tab.select(DeviceTabDriver.FIRST);
        tab.click("jButtonAddDevice");
        // The refusal comes as a dialog; its text is checked, and then the project must still be
        // empty.
        String message = tab.driver.press(JDialog.class, "OK");
        assertTrue(message.contains("Not allow device type."), message);
        assertEquals(0, root().getChildCount());
    }

    @Test
    public void protocolsGoToTheirPortsSkippingThoseNoModuleProvidesAndTheSerialPortTakesOne() throws Exception
    {
        // a device that reports no protocols gets only its module
        tab = DeviceTabDriver.withDevices("--protocols", "0");
        ENodeTreeNode device = add(DeviceTabDriver.FIRST);
        ENodeTreeNode ethernet = (ENodeTreeNode) device.getChildAt(0);
        ENodeTreeNode serial = (ENodeTreeNode) device.getChildAt(1);
        assertEquals(0, ethernet.getChildCount() + serial.getChildCount());

        // DNP3 TCP Server has no providing module and is skipped. RTU Slave puts "Modbus (S)" on
        // the serial port. RTU Master would be a second child there, so it is refused with the
        // too-many-children message, and the serial port keeps only Modbus (S).
        ArrayList<String> protocols = new ArrayList<>(List.of("DNP3 TCP Server", "Modbus RTU Slave", "Modbus RTU Master"));
        // addProtocol shows a dialog, so it is posted to run later, and the test thread presses OK
        // on that dialog.
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                ProgramDriver.invoke(tab.driver.main, "addProtocol", protocols, device.getENodeModule());
            }
            catch (Exception e)
            {
                // Runnable cannot throw checked exceptions, so the reflection failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        String message = tab.driver.press(JDialog.class, "OK");
        assertTrue(message.contains(ENodeMain.getResourceBundle().getString("errmsgTooManyCommPortChildren")), message);
        assertEquals(List.of(), applications(ethernet));
        assertEquals(List.of("Modbus (S)"), applications(serial));
    }
}
