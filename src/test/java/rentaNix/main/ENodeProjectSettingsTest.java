/*
 * Fills project settings, writes them as an XML element to a temporary file, reads that file into
 * a new settings object and compares the fields. The disabled Modbus module ID has to come back as
 * the single entry of the disabled list.
 */
package rentaNix.main;

import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleInformation;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class ENodeProjectSettingsTest
{
    @Test
    public void projectSettingsSavedToAFileAndReadBack() throws Exception
    {
        ENodeProjectSettings settings = new ENodeProjectSettings();
        settings.setName("Substation 7");
        settings.setDescription("Feeder gateways");
        settings.setAuthors("QA");
        settings.getVersionRecords().addRecord();
        // Disabling the Modbus device's module ID must come back as the single entry "Modbus" in
        // the disabled list.
        settings.setModuleIDEnabled(ENodeModuleInformation.newDeviceInformation("Modbus", 1, null, null).getModuleID(), false);

        Document document = XMLHelper.getNewDefaultDocument();
        document.appendChild(settings.saveToXMLElement(document, document.createElement("ProjectSettings")));
        File file = Files.createTempFile("settings", ".xml").toFile();
        XMLHelper.writeToFile(document, file);

        ENodeProjectSettings reread = new ENodeProjectSettings();
        reread.loadFromXMLElement(XMLHelper.readFile(file).getDocumentElement());
        assertEquals("Substation 7", reread.getName());
        assertEquals("Feeder gateways", reread.getDescription());
        assertEquals("QA", reread.getAuthors());
        // createVersion is never set here, so whatever value the first object starts with must
        // survive the round trip.
        assertEquals(settings.createVersion, reread.createVersion);
        assertEquals(List.of("Modbus"), reread.getDisabledModuleIDStringList());
        // One record was added, so the reread list must have the same size.
        assertEquals(settings.getVersionRecords().getRecords().size(), reread.getVersionRecords().getRecords().size());
    }
}
