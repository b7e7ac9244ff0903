/*
 * Checks SegmentCFG, the template segment reader of ENodeConfigurationGenerator, and which CFG
 * files a device without an ADH Ethernet channel gets. Before each test the program starts as
 * admin with one SE5901 module added under the root tree node. A generator is built from that
 * device and the program's managers, which are read by field name. Segments read a string template
 * and write to an in-memory stream with CRLF line ends, so the output can be compared byte for
 * byte.
 */
package rentaNix.configuration;

import enode.common.generic.ENode;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.treenode.ENodeTreeNode;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeModuleSettingsManager;
import rentaNix.main.ENodeProjectSettings;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the configuration generator fills its CFG templates by: a segment runs from its first line to the
 * next blank line, a key it must fill has to be in the segment, item segments are numbered through "Sub"; and a
 * device without an ADH Ethernet channel gets no diagnostics, network or private files.
 */
public class ConfigurationTemplateSegmentTest
{
    private ProgramDriver driver;

    /**
     * The SE5901 module added for each test; both generator() and the file test use it.
     */
    private IENodeDeviceModule device;

    @BeforeEach
    public void startWithADevice() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        device = (IENodeDeviceModule) driver.addModule((ENodeTreeNode) ProgramDriver.field(driver.main, "rootTreeNode"), "SE5901");
    }

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void aKeyMissingFromItsSegmentIsAnError() throws Exception
    {
        // The first segment ends at the blank line, so it holds only ParameterName; ParameterValue
        // belongs to the [FFB4] segment that follows.
        ENodeConfigurationGenerator.SegmentCFG segment = segment("[FFB3]\nParameterName=CFE Name\n\n[FFB4]\nParameterValue=\n",
                new ByteArrayOutputStream());
        // Filling a key that is not in the segment throws, with the key named in the message.
        RuntimeException error = assertThrows(RuntimeException.class, () -> segment.setValue("ParameterValue", "SE5901 1"));
        assertEquals("Couldn't find key \"ParameterValue\"", error.getMessage());
    }

    @Test
    public void aSegmentRunsToItsBlankLineAndItsSubNumberIsReplaced() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The two leading blank lines come before the segment.
        ENodeConfigurationGenerator.SegmentCFG segment = segment("\n\n[FFA0Sub1]\nParameterName=\nParameterValue=\n\n[FFA1]\nSubNumber=\n", out);
        // The blank lines are written out at once, as CRLFs, when the segment is built, before
        // anything is filled.
        assertEquals("\r\n\r\n", out.toString(StandardCharsets.UTF_8));
        // The header [FFA0Sub1] carries "Sub", so this is an item segment.
        assertTrue(segment.isSub());

        // The sub number replaces the one in the header: Sub1 becomes Sub12.
        segment.setSubNumber(12);
        segment.setValue("ParameterValue", "Modbus");
        // Writes the header, the filled lines and the closing blank line, all with CRLF.
        segment.writeOut();
        assertEquals("\r\n\r\n[FFA0Sub12]\r\nParameterName=\r\nParameterValue=Modbus\r\n\r\n", out.toString(StandardCharsets.UTF_8));

        ENodeConfigurationGenerator.SegmentCFG next = segment.nextSegment(true);
        assertFalse(next.isSub());
        next.setValue("SubNumber", "0x0002");
        next.writeOut();
        // The [FFA1] segment has no "Sub" in its header and ends at the template's end, so no
        // blank line follows its value.
        assertTrue(out.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n[FFA1]\r\nSubNumber=0x0002\r\n"));
    }

    @Test
    public void aDeviceWithoutAdhEthernetChannelGetsOnlyTheApplicationListAndCfe() throws Exception
    {
        ENodeModuleSettingsManager settingsManager = (ENodeModuleSettingsManager) ProgramDriver.field(driver.main, "eNodeModuleSettingsManager");
        ENodeDeviceSettings settings = settingsManager.getDeviceSettings(device);
        // Removes the ADH Ethernet channel, which should leave only the application list and CFE.
        settings.setAdhEthernetChannel(null);
        File folder = new File(ENode.getLocalDeviceConfigurationDirectory(device, settings), "CFG");
        // Clears files from earlier runs; listFiles gives null when the folder does not exist yet.
        for (File old : folder.listFiles() == null ? new File[0] : folder.listFiles())
        {
            old.delete();
        }

        generator().generateAll();

        String[] files = folder.list();
        // Sorted because File.list gives no fixed order.
        Arrays.sort(files);
        assertEquals(List.of("APPSLIST.CFG", "CFE.CFG"), List.of(files));
        String cfe = Files.readString(new File(folder, "CFE.CFG").toPath());
        // Without the channel, the CFE IP address is written empty.
        assertTrue(cfe.contains("ParameterName=CFE IP Address\r\nParameterValue=\r\n"), cfe);
    }

    private ENodeConfigurationGenerator generator() throws Exception
    {
        return new ENodeConfigurationGenerator(device,
                (ENodeModuleSettingsManager) ProgramDriver.field(driver.main, "eNodeModuleSettingsManager"),
                (ENodeADHGroupManager) ProgramDriver.field(driver.main, "eNodeADHGroupManager"),
                (ENodeDataPointsDatabase) ProgramDriver.field(driver.main, "eNodeDataPointsDatabase"),
                (ENodeProjectSettings) ProgramDriver.field(driver.main, "eNodeProjectSettings"));
    }

    private ENodeConfigurationGenerator.SegmentCFG segment(String template, ByteArrayOutputStream out) throws Exception
    {
        // SegmentCFG is an inner class, so it is built on a generator instance; it reads the
        // template line by line and writes to the given stream.
        return generator().new SegmentCFG(new BufferedReader(new StringReader(template)), out, true);
    }
}
