package rentaNix.GUI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Firmware upgrade of discovered devices (the Firmware button of the Devices tab).
 */
public class FirmwareUpgradeTest
{
    private DeviceTabDriver tab;

    @AfterEach
    public void close() throws Exception
    {
        tab.close();
    }

    /** Opens the upgrade dialog for the selected device. */
    private ENodeGUIFWUpgrade open() throws Exception
    {
        // The click is queued with invokeLater because the dialog may be modal, and waitFor blocks
        // the test thread until the dialog appears.
        tab.click("jButtonFUpgrade");
        return tab.driver.waitFor(ENodeGUIFWUpgrade.class);
    }

    /** Sets the firmware file as the file chooser does. */
    private static void chooseFile(ENodeGUIFWUpgrade dialog, String path) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            // The text is set directly instead of through the chooser, and the test expects the
            // dialog to re-evaluate the Upgrade button from it.
            dialog.jTextFieldFirmwareLocation.setText(path);
            return null;
        });
    }

    /** Ticks the device with the IP in the dialog's table. */
    private static void check(ENodeGUIFWUpgrade dialog, String ip, boolean checked) throws Exception
    {
        // The first JTable found in the dialog is used, so the dialog is expected to hold only one
        // table.
        JTable table = ProgramDriver.find(dialog, JTable.class, t -> true);
        ProgramDriver.onEdt(() ->
        {
            for (int row = 0; row < table.getRowCount(); row++)
            {
                // Column 2 holds the IP and column 0 the tick, so every row showing that IP is
                // set.
                if (ip.equals(table.getValueAt(row, 2)))
                {
                    table.setValueAt(checked, row, 0);
                }
            }
            return null;
        });
    }

    /** Presses Upgrade and collects each device's final message until Cancel is on again. */
    private static List<String> upgrade(ENodeGUIFWUpgrade dialog) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            // Only the click runs on the event thread; the loop below polls from the test thread,
            // which leaves the event thread free to show progress.
            dialog.jButtonUpgrade.doClick();
            return null;
        });
        List<String> messages = new ArrayList<>();
        // The loop gives up after 60 s, and whatever messages were seen by then are returned for
        // the assertion.
        long end = System.currentTimeMillis() + 60000;
        String last = "";
        // Cancel becoming enabled again marks the end of the run.
        while (!ProgramDriver.onEdt(dialog.jButtonCancel::isEnabled) && System.currentTimeMillis() < end)
        {
            String message = ProgramDriver.onEdt(dialog.jLabelMessage::getText);
            // A message is recorded only when it differs from the previous poll, so a label that
            // shows Login fail. across several 20 ms polls is added once.
            if (!message.equals(last) && (message.endsWith("fail.") || message.endsWith("finish.")))
            {
                messages.add(message);
            }
            last = message;
            Thread.sleep(20);
        }
        return messages;
    }

    private static Path firmware(String name) throws Exception
    {
        // Each call makes a fresh temp folder, so two files with the same name never clash; the
        // five bytes are later compared byte for byte with what the device received.
        Path file = Files.createTempDirectory("firmware").resolve(name);
        Files.write(file, new byte[] {1, 2, 3, 4, 5});
        return file;
    }

    @Test
    public void upgradeStaysOffWithoutADldFileThenUpgradesTheCheckedDevice() throws Exception
    {
        tab = DeviceTabDriver.withDevices();
        tab.discover(2);
        tab.select(DeviceTabDriver.SECOND);
        ENodeGUIFWUpgrade dialog = open();
        // With no file chosen, Upgrade stays disabled.
        assertFalse(dialog.jButtonUpgrade.isEnabled());

        Path file = firmware("se5901-2.1.dld");
        // A path without the .dld extension keeps Upgrade disabled, while the .dld file next to it
        // enables the button.
        chooseFile(dialog, file.getParent().resolve("notes.txt").toString());
        assertFalse(dialog.jButtonUpgrade.isEnabled());
        chooseFile(dialog, file.toString());
        assertTrue(dialog.jButtonUpgrade.isEnabled());
        // Unticking the selected device disables Upgrade again, and ticking it re-enables the
        // button.
        check(dialog, DeviceTabDriver.SECOND, false);
        assertFalse(dialog.jButtonUpgrade.isEnabled());
        check(dialog, DeviceTabDriver.SECOND, true);
        assertTrue(dialog.jButtonUpgrade.isEnabled());

        assertEquals(List.of("Device firmware upgrade finish."), upgrade(dialog));
        File received = tab.device(DeviceTabDriver.SECOND).getFolder().resolve("firmware").resolve("se5901-2.1.dld").toFile();
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(received.toPath()));
        assertEquals(1, tab.device(DeviceTabDriver.SECOND).getRebootCount());
        assertFalse(tab.device(DeviceTabDriver.FIRST).getFolder().resolve("firmware").toFile().exists());
    }

    @Test
    public void eachFailedStepShowsItsMessage() throws Exception
    {
        // the first device refuses every login, the second checks the file name
        tab = new DeviceTabDriver(new String[] {"--addresses", DeviceTabDriver.FIRST, "--fail", "LOGIN"},
                new String[] {"--addresses", DeviceTabDriver.SECOND});
        tab.discover(2);
        tab.select(DeviceTabDriver.FIRST);
        ENodeGUIFWUpgrade dialog = open();
        // The first device is selected and the second is ticked as well, so both take part in one
        // run.
        check(dialog, DeviceTabDriver.SECOND, true);
        chooseFile(dialog, firmware("se5901-fail-end.dld").toString());
        List<String> messages = upgrade(dialog);
        // Pressing Cancel closes the dialog, so the dialog can be opened again for the second run.
        tab.driver.press(ENodeGUIFWUpgrade.class, "Cancel");

        tab.stop(DeviceTabDriver.FIRST);
        dialog = open();
        check(dialog, DeviceTabDriver.SECOND, true);
        chooseFile(dialog, firmware("se5901-fail-data.dld").toString());
        messages.addAll(upgrade(dialog));

        // devices in the order of discovery
        List<String> expected = new ArrayList<>();
        // Messages come device by device in table order, so the expected order depends on which
        // address is in row 0.
        boolean firstListedFirst = DeviceTabDriver.FIRST.equals(tab.table().getValueAt(0, 2));
        expected.addAll(firstListedFirst ? List.of("Login fail.", "Upgrade fail.") : List.of("Upgrade fail.", "Login fail."));
        expected.addAll(firstListedFirst ? List.of("Connect fail.", "Transfer fail.") : List.of("Transfer fail.", "Connect fail."));
        assertEquals(expected, messages);
        // Neither failed run may reboot the second device.
        assertEquals(0, tab.device(DeviceTabDriver.SECOND).getRebootCount());
    }
}
