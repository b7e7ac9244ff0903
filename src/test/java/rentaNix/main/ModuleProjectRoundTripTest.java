/*
 * Builds a project with two devices (one inside a group), three applications, references and
 * non-default device settings. It saves the project, loads it back, and checks that the outline,
 * point identifiers, mappings and settings survive. It then saves the loaded project again and
 * requires the second file's text to equal the first.
 */
package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.generic.ENode;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.configuration.ENodeDiagnosticApplication.CommunicationLinkType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A project of sample devices and applications with mappings, saved (File > Save project as...), loaded back
 * (File > Load project) and saved again.
 */
public class ModuleProjectRoundTripTest
{
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void aProjectWithDevicesApplicationsAndMappingsLoadsBackEqual() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode client = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        ENodeTreeNode server = tree.addApplication(ModuleTreeDriver.child(device, "COM1"));
        ENodeTreeNode groupDevice = tree.addDevice((ENodeTreeNode) driver.call("createAndAddNewGroup", tree.root(), "Station B"));
        ENodeTreeNode remote = tree.addApplication(ModuleTreeDriver.child(groupDevice, "ETH1"));
        // These references give the saved project mappings that must carry through the load.
        tree.addReferences(client, "Breaker status_1", "Power setpoint_1");
        tree.addReferences(remote, "Voltage L1");
        // Settings are changed through the main class's private settings manager; only the grouped
        // device's diagnostics link is set to USB, and the first device keeps its default.
        ProgramDriver.onEdt(() ->
        {
            ENodeDeviceSettings settings = settingsManager().getDeviceSettings(device.getENodeModule());
            settings.setName("Substation A");
            settings.getFtpLoginInformation().setUsername("ftpuser");
            settings.getFtpLoginInformation().setPort(2121);
            settingsManager().getDiagnosticsApplication((IENodeDeviceModule) groupDevice.getENodeModule()).setCommunicationLinkType(CommunicationLinkType.USB);
            return null;
        });
        // The outline and the status identifier are taken before saving, because the loaded tree
        // holds new node objects.
        String outline = ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(tree.root()));
        String statusID = ModuleTreeDriver.point(server, "Breaker status_1").asRealPoint().getPointIdentifier().toString();

        File saved = new File(ENode.getDefaultProjectDirectory(), "round-trip.EDP");
        tree.saveAs(saved);
        String text = Files.readString(saved.toPath());
        // The saved XML must hold both link types: the untouched device's default and the USB set
        // above.
        assertTrue(text.contains("<communicationLinkType>ETHERNET_OR_USB</communicationLinkType>"), "the default link of a new device");
        assertTrue(text.contains("<communicationLinkType>USB</communicationLinkType>"));
        ENodeTreeNode rootBefore = tree.root();
        tree.load(saved);
        // Loading builds a new root, so every node has to be looked up again from it.
        assertNotSame(rootBefore, tree.root());

        assertEquals(outline, ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(tree.root())));
        ENodeTreeNode loadedDevice = ModuleTreeDriver.child(tree.root(), "SE5901 (1)");
        ENodeTreeNode loadedClient = ModuleTreeDriver.child(ModuleTreeDriver.child(loadedDevice, "ETH1"), "Modbus (C) (1)");
        ENodeTreeNode loadedServer = ModuleTreeDriver.child(ModuleTreeDriver.child(loadedDevice, "COM1"), "Modbus (C) (1)");
        ENodeDataPoint loadedStatus = ModuleTreeDriver.point(loadedServer, "Breaker status_1").asRealPoint();
        AENodeDataPoint loadedReference = ModuleTreeDriver.point(loadedClient, "Breaker status_1");
        assertEquals(statusID, loadedStatus.getPointIdentifier().toString());
        assertEquals(statusID, loadedReference.asReference().getPointIdentifier());
        assertTrue(ProgramDriver.onEdt(() -> tree.database().isMapped(loadedReference, loadedStatus)));
        // The nine points of a fresh application plus the two references added above.
        assertEquals(11, loadedClient.getENodeModule().getDataPoints().size());
        ENodeDeviceSettings settings = settingsManager().getDeviceSettings(loadedDevice.getENodeModule());
        assertEquals("Substation A", settings.getName());
        assertEquals("ftpuser", settings.getFtpLoginInformation().getUsername());
        assertEquals(2121, settings.getFtpLoginInformation().getPort());

        File savedAgain = new File(ENode.getDefaultProjectDirectory(), "round-trip-again.EDP");
        tree.saveAs(savedAgain);
        // Saving the loaded project must give identical text, so loading neither loses nor
        // reorders anything that is written.
        assertEquals(text, Files.readString(savedAgain.toPath()));
    }

    /**
     * Reads the main class's private eNodeModuleSettingsManager field reflectively, on whatever
     * thread calls it.
     */
    private ENodeModuleSettingsManager settingsManager() throws Exception
    {
        return (ENodeModuleSettingsManager) ProgramDriver.field(driver.main, "eNodeModuleSettingsManager");
    }
}
