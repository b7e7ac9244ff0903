package rentaNix.GUI;

import device.DeviceStandIn;
import device.SimulatedDevice;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JTable;
import rentaNix.main.ProgramDriver;

/**
 * The Devices tab of the project panel with simulated devices: starts device stand-ins on the test addresses
 * 127.0.19.2 and 127.0.19.3 (in-process), points the program's tope at them, starts the program and logs in.
 * close() ends all of it and restores the system property tope.address.
 */
final class DeviceTabDriver implements AutoCloseable
{
    static final String FIRST = "127.0.19.2";

    static final String SECOND = "127.0.19.3";

    final ProgramDriver driver;

    private final List<DeviceStandIn> standIns = new ArrayList<>();

    private final String oldAddress;

    /**
     * Starts one stand-in per option list (each list names its own --addresses), then the program.
     */
    DeviceTabDriver(String[]... standInOptions) throws Exception
    {
        // Saved before anything starts, so close() can restore it even when construction fails
        // halfway.
        oldAddress = System.getProperty("tope.address");
        List<String> addresses = new ArrayList<>();
        try
        {
            for (String[] options : standInOptions)
            {
                // Appending keeps every option at its index, so the indexOf result below also
                // indexes options.
                List<String> arguments = new ArrayList<>(List.of(options));
                arguments.add("--state");
                arguments.add(Files.createTempDirectory("devices").toString());
                standIns.add(DeviceStandIn.start(arguments.toArray(new String[0])));
                addresses.add(options[arguments.indexOf("--addresses") + 1]);
            }
            System.setProperty("tope.address", String.join(",", addresses));
            driver = ProgramDriver.startAndLogin("admin", "admin");
        }
        catch (Exception | Error e)
        {
            close();
            throw e;
        }
    }

    /** Both test addresses, default device options plus the given ones. */
    static DeviceTabDriver withDevices(String... options) throws Exception
    {
        List<String> arguments = new ArrayList<>(List.of("--addresses", FIRST + "," + SECOND));
        arguments.addAll(List.of(options));
        return new DeviceTabDriver(arguments.toArray(new String[0]));
    }

    ENodeProjectSettingsMainPanel panel() throws Exception
    {
        // Only a showing panel counts, so the panel found is the one on screen.
        return ProgramDriver.onEdt(() -> ProgramDriver.find(driver.frame(), ENodeProjectSettingsMainPanel.class, p -> p.isShowing()));
    }

    JTable table() throws Exception
    {
        return (JTable) ProgramDriver.field(panel(), "jTableDevice");
    }

    JButton button(String field) throws Exception
    {
        return (JButton) ProgramDriver.field(panel(), field);
    }

    /** Clicks a button of the Devices tab later on the event thread (it may open a modal dialog). */
    void click(String field) throws Exception
    {
        JButton button = button(field);
        // invokeLater so that a modal dialog opened by the click blocks the event thread, not the
        // test thread.
        javax.swing.SwingUtilities.invokeLater(button::doClick);
    }

    /** Presses Discovery and waits until the table lists the given number of devices. */
    void discover(int count) throws Exception
    {
        click("jButtonDiscovery");
        JTable table = table();
        ProgramDriver.waitUntil(count + " discovered devices", () -> table.getRowCount() == count);
    }

    /** Clicks the table row of the device with the IP address. */
    void select(String ip) throws Exception
    {
        JTable table = table();
        int row = ProgramDriver.onEdt(() ->
        {
            for (int r = 0; r < table.getRowCount(); r++)
            {
                // Column 2 holds the IP address.
                if (ip.equals(table.getValueAt(r, 2)))
                {
                    return r;
                }
            }
            throw new AssertionError("no device " + ip + " listed");
        });
        ProgramDriver.pressRow(table, row);
    }

    /** The simulated device on the address. */
    SimulatedDevice device(String ip)
    {
        for (DeviceStandIn standIn : standIns)
        {
            for (SimulatedDevice device : standIn.getDevices())
            {
                if (device.getAddress().getHostAddress().equals(ip))
                {
                    return device;
                }
            }
        }
        throw new AssertionError("no simulated device " + ip);
    }

    /** Stops the stand-in that runs the device on the address. */
    void stop(String ip)
    {
        SimulatedDevice device = device(ip);
        for (DeviceStandIn standIn : new ArrayList<>(standIns))
        {
            if (standIn.getDevices().contains(device))
            {
                standIn.close();
                standIns.remove(standIn);
            }
        }
    }

    @Override
    public void close() throws Exception
    {
        try
        {
            if (driver != null)
            {
                driver.close();
            }
        }
        finally
        {
            standIns.forEach(DeviceStandIn::close);
            if (oldAddress == null)
            {
                // Cleared rather than set, since System.setProperty rejects a null value.
                System.clearProperty("tope.address");
            }
            else
            {
                System.setProperty("tope.address", oldAddress);
            }
        }
    }
}
