package rentaNix.GUI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.JComboBox;
import javax.swing.JTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Discovery on the Devices tab of the project panel, with two simulated devices.
 */
public class DiscoveryTest
{
    private DeviceTabDriver tab;

    /**
     * Closing the driver frees the test addresses and restores the tope.address property before
     * the next test.
     */
    @AfterEach
    public void close() throws Exception
    {
        tab.close();
    }

    @Test
    public void discoveryListsTheSimulatedDevicesAndARowEnablesTheDeviceCommands() throws Exception
    {
        tab = DeviceTabDriver.withDevices();
        // Before any row is selected, the device commands are expected to be off.
        assertFalse(tab.button("jButtonLocate").isEnabled());

        // Waits until the table holds exactly two rows, one per simulated address.
        tab.discover(2);
        JTable table = tab.table();
        Set<String> rows = ProgramDriver.onEdt(() ->
        {
            Set<String> texts = new TreeSet<>();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                List<String> cells = new ArrayList<>();
                // Column 0 is skipped, and the other cells are joined with | so that each row
                // becomes one comparable string.
                for (int column = 1; column < table.getColumnCount(); column++)
                {
                    cells.add(String.valueOf(table.getValueAt(row, column)));
                }
                texts.add(String.join("|", cells));
            }
            return texts;
        });
        String ap = "eNodeAP 1.0 MBTC(1.0)-MBTS(1.0)-MBRM(1.0)-MBRS(1.0)";
        assertEquals(Set.of("SE5901-E|127.0.19.2|00:60:E9:00:13:02|SE5901-001302|4.19.0-se5901|" + ap,
                "SE5901-E|127.0.19.3|00:60:E9:00:13:03|SE5901-001303|4.19.0-se5901|" + ap), rows);

        // Selecting the row whose column 2 holds the second address must enable every device
        // command button.
        tab.select(DeviceTabDriver.SECOND);
        for (String button : new String[] {"jButtonLocate", "jButtonConfig", "jButtonReboot", "jButtonOpenWeb", "jButtonFUpgrade", "jButtonAddDevice"})
        {
            assertTrue(tab.button(button).isEnabled(), button);
        }
    }

    @Test
    public void refreshListsTheSiteLocalIPv4CardsAndDiscoveryGoesOnWorking() throws Exception
    {
        tab = DeviceTabDriver.withDevices();
        JComboBox<?> cards = (JComboBox<?>) ProgramDriver.field(tab.panel(), "jComboBoxNIC");

        // click queues the press on the event thread with invokeLater.
        tab.click("jButtonRefresh");
        List<String> expected = new ArrayList<>();
        // The expected item for each interface is its display name, a dash and its first
        // site-local, non-loopback IPv4 address (no colon); an interface without such an address
        // adds nothing.
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            for (InetAddress address : Collections.list(card.getInetAddresses()))
            {
                if (address.isSiteLocalAddress() && !address.isLoopbackAddress() && !address.getHostAddress().contains(":"))
                {
                    expected.add(card.getDisplayName() + "-" + address.getHostAddress());
                    break;
                }
            }
        }
        List<String> listed = ProgramDriver.onEdt(() ->
        {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < cards.getItemCount(); i++)
            {
                items.add(String.valueOf(cards.getItemAt(i)));
            }
            return items;
        });
        // This is a list comparison, so the combo must also keep the interface enumeration order.
        assertEquals(expected, listed);

        // On a machine with no such card the combo stays empty, and the selection step is skipped.
        if (!listed.isEmpty())
        {
            ProgramDriver.onEdt(() ->
            {
                cards.setSelectedIndex(listed.size() - 1);
                return null;
            });
        }
        // Whichever card is selected, discovery must still list both devices.
        tab.discover(2);
    }
}
