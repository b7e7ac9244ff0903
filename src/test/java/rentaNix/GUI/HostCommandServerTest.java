/*
 * Tests the host-command socket server behind the Help menu's socket window. The test saves a
 * two-device project into the projects folder and starts a new project to empty the tree. It then
 * starts the server on a fixed port and sends paths as lines from a local client, reading one
 * reply line per request. Finally it checks the reply texts, the generated configuration files and
 * report, the request table and the thread that fills it, and that closing the window frees the
 * port.
 */
package rentaNix.GUI;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENode;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;
import rentaNix.main.ProgramDriver;
import rentaNix.main.RentaNixSettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Help &gt; Socket test (for QA_admin): the host-command server loads the .EDP in the projects folder that a client
 * on this machine names, generates its configuration files and its detail data point report, and answers with the
 * result line.
 */
public class HostCommandServerTest
{
    /**
     * Menu and button labels are looked up from the program's own bundle, so they match the texts
     * the program shows.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    /** the server's fixed port */
    private static final int PORT = 55960;

    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        // disposing the window stops the server (windowClosed)
        driver.close();
    }

    @Test
    public void aSavedProjectsPathIsLoadedGeneratedAndReportedAnythingElseGetsTheFormatError() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("QA_admin");
        File project = saveProjectWithTwoMappedDevices();
        // The report path comes from the settings' report folder, and deleting the file first
        // means the later isFile check can only pass if the server wrote it.
        File report = new File(((RentaNixSettings) ProgramDriver.field(driver.main, "rentaNixSettings")).getDataPointReportsDirectory(),
                "hostcommand.xls");
        report.delete();
        // The new project empties the tree, so the two devices checked later can only come from
        // the server loading the file.
        driver.call("doNewProject");

        driver.menu("Help", BUNDLE.getString("TestingSocket"));
        ENodeGUISocketConfig window = driver.waitFor(ENodeGUISocketConfig.class);
        startServer(window);
        JTable table = ProgramDriver.find(window, JTable.class, t -> true);
        List<Boolean> rowsOnEdt = new CopyOnWriteArrayList<>();
        // The listener records, for each model change, whether it ran on the event thread; the
        // copy-on-write list lets events arrive from any thread while the test thread later reads
        // the list.
        table.getModel().addTableModelListener(e -> rowsOnEdt.add(SwingUtilities.isEventDispatchThread()));

        try (Socket client = new Socket("127.0.0.1", PORT))
        {
            // The 60 s timeout bounds each readLine while the server loads the project and
            // generates its files.
            client.setSoTimeout(60000);
            PrintStream out = new PrintStream(client.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));

            // Each request is one line holding a path, and each reply is one line as well.
            out.println(project.getPath());
            // On success the reply names the base configuration folder and the project path,
            // joined by " <-- ".
            assertEquals("Success: " + ENode.getLocalBaseConfigurationDirectory() + " <-- " + project.getPath(), in.readLine());
            assertTrue(report.isFile(), report.getPath());
            ENodeTreeNode root = (ENodeTreeNode) ProgramDriver.field(driver.main, "rootTreeNode");
            assertEquals(2, root.getChildCount());
            // The configuration files are waited for rather than checked once, so files that
            // appear after the reply still count.
            for (int i = 0; i < 2; i++)
            {
                IENodeModule device = ((ENodeTreeNode) root.getChildAt(i)).getENodeModule();
                File cfe = new File(ENode.getLocalDeviceConfigurationDirectory(device,
                        driver.main.getEDPInformation().getENodeDeviceSettings(device)), "CFG/CFE.CFG");
                ProgramDriver.waitUntil("the configuration of " + device.getTreeNode(), () -> cfe.isFile());
            }

            // A name that is not an .EDP project gets the format error, with the name echoed back.
            out.println("readme.txt");
            assertEquals("Failed File Format Error: readme.txt", in.readLine());

            // a project saved outside the projects folder
            File outside = new File(ENode.getDefaultProjectDirectory().getParentFile(), project.getName());
            // The same project, copied to the parent of the projects folder, is refused with the
            // same error, so only paths inside the projects folder are accepted.
            Files.copy(project.toPath(), outside.toPath(), StandardCopyOption.REPLACE_EXISTING);
            out.println(outside.getPath());
            assertEquals("Failed File Format Error: " + outside.getPath(), in.readLine());
            outside.delete();
        }

        // Every request, good or bad, adds a row, and column 4 holds only the result text without
        // the path.
        ProgramDriver.waitUntil("the three requests in the table", () -> table.getRowCount() == 3);
        assertEquals("Success", ProgramDriver.onEdt(() -> table.getValueAt(0, 4)));
        assertEquals("Failed File Format Error", ProgramDriver.onEdt(() -> table.getValueAt(1, 4)));
        assertEquals("Failed File Format Error", ProgramDriver.onEdt(() -> table.getValueAt(2, 4)));
        // Exactly three events are expected, one per added row, and each must have fired on the
        // event thread.
        assertEquals(List.of(true, true, true), rowsOnEdt, "rows added on the event thread");

        // Closing the window stops the server; once the window is hidden, binding a new
        // ServerSocket on the same port proves the port was released.
        driver.press(ENodeGUISocketConfig.class, BUNDLE.getString("ENodeGUISocketConfig.jButtonClose.text"));
        ProgramDriver.waitUntil("the server to close", () -> !window.isShowing());
        try (ServerSocket free = new ServerSocket(PORT))
        {
            assertTrue(free.isBound());
        }
    }

    /**
     * Two SE5901 devices with a Modbus application each, the references of each application mapped to real points
     * of the other (the detail report needs every reference mapped), saved with File &gt; Save project as.
     */
    private File saveProjectWithTwoMappedDevices() throws Exception
    {
        // Each SE5901 gets a Modbus application under its first child node, and both applications
        // are kept so they can be cross-mapped.
        ENodeTreeNode root = (ENodeTreeNode) ProgramDriver.field(driver.main, "rootTreeNode");
        IENodeModule[] applications = new IENodeModule[2];
        for (int i = 0; i < 2; i++)
        {
            IENodeModule device = driver.addModule(root, "SE5901");
            applications[i] = driver.addModule((ENodeTreeNode) device.getTreeNode().getFirstChild(), "Modbus");
        }
        ENodeDataPointsDatabase database = (ENodeDataPointsDatabase) ProgramDriver.field(driver.main, "eNodeDataPointsDatabase");
        ProgramDriver.onEdt(() ->
        {
            for (int i = 0; i < 2; i++)
            {
                for (AENodeDataPoint reference : applications[i].getDataPoints())
                {
                    for (AENodeDataPoint real : applications[1 - i].getDataPoints())
                    {
                        // Only reference points are mapped, only to real points of the other
                        // application that the database accepts, and only while the reference's
                        // point identifier is still null.
                        if (!reference.isRealPoint() && database.canMap(reference, real) && reference.asReference().getPointIdentifier() == null)
                        {
                            database.addMapping(reference, real);
                        }
                    }
                }
            }
            return null;
        });

        // The project is saved inside the default projects folder, which the server requires;
        // deleting any old file first means the isFile wait proves this save.
        File project = new File(ENode.getDefaultProjectDirectory(), "hostcommand.EDP");
        project.delete();
        driver.menu("File", BUNDLE.getString("menuSaveProjectAs"));
        driver.chooseFile(project);
        ProgramDriver.waitUntil("the project to be saved", project::isFile);
        return project;
    }

    /**
     * Presses Start until the server listens in this program (the port is fixed: another program on the machine
     * may hold it for a moment).
     */
    private void startServer(ENodeGUISocketConfig window) throws Exception
    {
        String start = BUNDLE.getString("ENodeGUISocketConfig.jButtonStart.text");
        long end = System.currentTimeMillis() + 60000;
        // serverSock stays null until the server listens, and it is read again by reflection on
        // every pass.
        while (ProgramDriver.field(window, "serverSock") == null)
        {
            if (System.currentTimeMillis() > end)
            {
                // If the server has not started after 60 s, the status label's text is put into
                // the failure message.
                throw new AssertionError("the server did not start: "
                        + ProgramDriver.onEdt(((JLabel) ProgramDriver.field(window, "jLabelSocketStatusText"))::getText));
            }
            driver.press(ENodeGUISocketConfig.class, start);
            // Waits up to 2 s (20 × 100 ms) for the socket to appear before pressing Start again.
            for (int wait = 0; wait < 20 && ProgramDriver.field(window, "serverSock") == null; wait++)
            {
                Thread.sleep(100);
            }
        }
    }
}
