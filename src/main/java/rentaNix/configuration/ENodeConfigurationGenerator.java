/*
 * Builds the configuration files for one device by copying text templates bundled as class
 * resources under CFG and rewriting parameter blocks with values from the module settings manager,
 * ADH group manager, data points database and project settings. Each generator copies template
 * lines with CRLF endings until it meets a marker such as [FFA0], [FFB3] or [AAA5]. It then hands
 * the shared reader and writer to SegmentCFG, which reads the following blank-line separated
 * blocks, lets the caller edit their key=value lines and writes them back. Blocks are consumed
 * strictly in template order, so each method's sequence of edits must match its template's layout.
 */
package rentaNix.configuration;

import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeModuleSettingsManager;
import rentaNix.main.ENodeProjectSettings;

import enode.common.generic.ENode;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.function.BiConsumer;

/**
 * Configuration generator used to create the configuration files for devices
 * stored locally
 *
 */
public class ENodeConfigurationGenerator {

    /**
     * The device whose files are generated; it is also the key for settings lookups, and
     * generateNetwork compares it by identity to leave it out of the peer list.
     */
    private final IENodeDeviceModule device;
    /**
     * Resolved once in the constructor; when its ADH Ethernet channel is null, the diagnostics,
     * network and private generators return without writing anything.
     */
    private final ENodeDeviceSettings deviceSettings;
    /**
     * Root for output; every generator writes into a CFG subfolder of it, creating the folders as
     * needed.
     */
    private final File configurationDirectory;
    private final ENodeModuleSettingsManager eNodeModuleSettingsManager;
    private final ENodeADHGroupManager eNodeADHGroupManager;
    private final ENodeDataPointsDatabase eNodeDataPointsDatabase;
    private final ENodeProjectSettings eNodeProjectSettings;

    /**
     *
     * @param eNodeModuleSettingsManager This manager keeps the settings for
     * each module loaded
     * @param eNodeADHGroupManager This keeps a list of which modules are
     * grouped under which device
     * @param eNodeDataPointsDatabase This is the database that contains all of
     * the data points for the project
     * @param eNodeProjectSettings This contains the settings for the project
     */
    public ENodeConfigurationGenerator(IENodeDeviceModule device, ENodeModuleSettingsManager eNodeModuleSettingsManager,
            ENodeADHGroupManager eNodeADHGroupManager, ENodeDataPointsDatabase eNodeDataPointsDatabase,
            ENodeProjectSettings eNodeProjectSettings) {
        this.device = device;
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;
        this.eNodeADHGroupManager = eNodeADHGroupManager;
        this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
        this.eNodeProjectSettings = eNodeProjectSettings;
        // Must be assigned before the next line, which needs these settings to locate the device's
        // local configuration directory.
        this.deviceSettings = eNodeModuleSettingsManager.getDeviceSettings(device);
        this.configurationDirectory = ENode.getLocalDeviceConfigurationDirectory(device, deviceSettings);
    }

    /**
     * Runs the generators in a fixed order; each one that writes replaces its output file, and the
     * first IOException stops the rest. generateNetwork also writes DEVICE_SETTINGS.INI, so that
     * file appears only when NETWORK.CFG does.
     */
    public void generateAll() throws IOException {
        this.generateAppsList();
        this.generateDiagnostics();
        this.generateCFE();
        this.generateNetwork();
        this.generatePrivateCfg();
    }

    /**
     * The name resolves relative to this class's package, so templates sit in a CFG folder beside
     * the class. Class.getResourceAsStream returns null for a missing resource; the reader-based
     * generators then fail when wrapping it, while the two generators that only close the stream
     * skip the close for a null resource.
     */
    private InputStream getResourceStream(String filename) {
        return getClass().getResourceAsStream("CFG/" + filename);
    }

    /**
     * Ends every line with CRLF whatever the template's own line endings were; the bytes use the
     * platform default charset.
     */
    private void writeLine(OutputStream out, String line) throws IOException {
        out.write(line.getBytes());
        out.write('\r');
        out.write('\n');
    }

    /**
     * LF-only variant, used just for DEVICE_SETTINGS.INI.
     */
    private void writeLineN(OutputStream out, String line) throws IOException {
        out.write(line.getBytes());
        out.write('\n');
    }

    /**
     * Writes APPSLIST.CFG: the template is copied unchanged except for the block after the [FFA0]
     * line, where eleven parameter groups are expanded to one entry per ADH application.
     */
    public void generateAppsList() throws IOException {
        String filename = "APPSLIST.CFG";
        InputStream instream = getResourceStream(filename);

        File outDirectory = new File(this.configurationDirectory, "CFG");
        // The result of mkdirs is not checked; if the folder cannot be made, opening the output
        // stream below throws instead.
        outDirectory.mkdirs();
        File outfile = new File(outDirectory, filename);

        // The diagnostic application always takes index 0, so it gets Sub number 1 and names such
        // as "Name 0"; applications found in the tree follow from index 1.
        ArrayList<ENodeInformationADHApplication> appsInfoList = new ArrayList<>();

        //add the diagnostic application
        appsInfoList.add(eNodeModuleSettingsManager.getDiagnosticApplicationInformation(device));

        //add the other ADH applications
        Enumeration treeWalker = device.getTreeNode().preorderEnumeration();
        // The preorder walk visits the device node and every descendant, parents before children,
        // so applications keep tree order; applications with no stored information are left out
        // rather than written as empty entries.
        while (treeWalker.hasMoreElements()) {
            ENodeTreeNode child = (ENodeTreeNode) treeWalker.nextElement();
            if (child.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION) {
                IENodeModule app = child.getENodeModule();
                ENodeInformationADHApplication applicationInformation = eNodeModuleSettingsManager.
                        getApplicationInformation(app);
                if (applicationInformation != null) {
                    appsInfoList.add(applicationInformation);
                }
            }
        }

        //OK, now write out the file
        try (BufferedReader in = new BufferedReader(new InputStreamReader(instream));
                FileOutputStream out = new FileOutputStream(outfile)) {
            String line;

            // readLine strips the template's line endings; writeLine puts CRLF back.
            while ((line = in.readLine()) != null) {
                if (line.startsWith("[FFA0]")) {
                    //this is the part where we loop around and post all of the apps that are ADH
                    writeLine(out, line); //write out the FFA0 line
                    // Reads the first block after the marker; the reader is shared, so every block
                    // read through SegmentCFG is no longer seen by this loop.
                    SegmentCFG segment = new SegmentCFG(in, out, true);

                    // Each call writes a header block whose SubNumber becomes the entry count plus
                    // one, then a count block, then one template data block reused per
                    // application, and returns the block that starts the next group. With three
                    // applications the header gets "0x0004", the count "3", and the data block is
                    // written as Sub1 to Sub3 named "Name 0" to "Name 2". The eleven calls must
                    // stay in the template's group order.
                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Name " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getName());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Description " + i);
                        s.setValue("ParameterValue", appsInfoList.get(i).getDescription());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "CFE No " + i);
                        // Every entry gets this device's ID, and below its IP address and database
                        // port, rather than per-application values.
                        s.setValue("ParameterValue", "" + deviceSettings.getDeviceID());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "IP Address " + i);
                        // An empty value is written when there is no ADH channel, since this file
                        // is still generated in that case.
                        s.setValue("ParameterValue", "" + ((deviceSettings.getAdhEthernetChannel() == null) ? "" : deviceSettings.getAdhEthernetChannel().getIpAddress()));

                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Consumer Port " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getConsumerPort());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Command Port " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getCommandPort());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Database Port " + i);
                        s.setValue("ParameterValue", "" + deviceSettings.getDatabasePort());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "App Class " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getApplicationClass());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "App Number " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getApplicationIDBinary());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Clock Sync Priority " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getClockSyncPriority());
                    });

                    segment = this.writeOutModifiedSubs(segment, appsInfoList, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "LED " + i);
                        s.setValue("ParameterValue", "" + appsInfoList.get(i).getLED());
                    });
                } else {
                    // Outside the marker, lines are copied verbatim.
                    writeLine(out, line);
                }
            }
        }
    }

    /**
     * Writes DIAGACT.CFG for the diagnostic application alone; the thirteen blocks after [FFA0]
     * are filled one at a time in template order, each written before the next one is read.
     */
    public void generateDiagnostics() throws IOException {
        // The IP address below reads this channel directly, so the whole file is skipped when the
        // channel is absent.
        if (deviceSettings.getAdhEthernetChannel() == null) {
            return;
        }

        String filename = "DIAGACT.CFG";
        InputStream instream = getResourceStream(filename);

        File outDirectory = new File(this.configurationDirectory, "CFG");
        outDirectory.mkdirs();
        File outfile = new File(outDirectory, filename);

        ENodeDiagnosticApplication diagnosticsApp = eNodeModuleSettingsManager.getDiagnosticsApplication(device);
        // The information object supplies the common application fields; the application object
        // itself supplies the diagnostic port and link type that end the block list.
        ENodeInformationADHApplication diagnosticInfo = eNodeModuleSettingsManager.getDiagnosticApplicationInformation(device);

        //OK, now write out the file
        try (BufferedReader in = new BufferedReader(new InputStreamReader(instream));
                FileOutputStream out = new FileOutputStream(outfile)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("[FFA0]")) {
                    //this is the part where we post the diagnostic application
                    writeLine(out, line); //write out the FFA0 line
                    SegmentCFG segment = new SegmentCFG(in, out, true);

                    //Name
                    segment.setValue("ParameterValue", diagnosticInfo.getName());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Description
                    segment.setValue("ParameterValue", diagnosticInfo.getDescription());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE number
                    segment.setValue("ParameterValue", "" + deviceSettings.getDeviceID());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //IP Address
                    segment.setValue("ParameterValue", "" + deviceSettings.getAdhEthernetChannel().getIpAddress());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Consumer Port
                    segment.setValue("ParameterValue", "" + diagnosticInfo.getConsumerPort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Command Port
                    segment.setValue("ParameterValue", "" + diagnosticInfo.getCommandPort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Database Port
                    segment.setValue("ParameterValue", "" + deviceSettings.getDatabasePort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //App Class
                    segment.setValue("ParameterValue", "" + diagnosticInfo.getApplicationClass());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //App Number
                    segment.setValue("ParameterValue", "" + diagnosticInfo.getApplicationIDBinary());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Clock Sync Priority
                    segment.setValue("ParameterValue", "" + diagnosticInfo.getClockSyncPriority());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //LED
                    segment.setValue("ParameterValue", "" + diagnosticInfo.getLED());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Diagnostic Port
                    segment.setValue("ParameterValue", "" + diagnosticsApp.getDiagnosticPort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Diag Comm Link Type
                    segment.setValue("ParameterValue", "" + diagnosticsApp.getCommunicationLinkType().intValue());
                    // No nextSegment follows the last block, so the outer loop resumes copying at
                    // the line after it.
                    segment.writeOut();
                } else {
                    writeLine(out, line);
                }
            }
        }
    }

    /**
     * Writes PRIVATE.CFG from the project's create and save versions only; the template stream is
     * opened just so the try block closes it, and its contents are never read.
     */
    public void generatePrivateCfg() throws IOException {
        if (deviceSettings.getAdhEthernetChannel() == null) {
            return;
        }

        String filename = "PRIVATE.CFG";
        InputStream instream = getResourceStream(filename);

        File outDirectory = new File(this.configurationDirectory, "CFG");
        outDirectory.mkdirs();
        File outfile = new File(outDirectory, filename);

        //OK, now write out the file
        try (instream; FileOutputStream out = new FileOutputStream(outfile)) {
            String line;

            // Produces "createVersion=" followed by the project value, ending in CRLF like the
            // next line.
            line = "createVersion=" + eNodeProjectSettings.createVersion;
            writeLine(out, line);

            line = "saveVersion=" + eNodeProjectSettings.saveVersion;
            writeLine(out, line);
        }
    }

    /**
     * Writes CFE.CFG: after [FFB3] it fills twenty device parameter blocks and then sixteen
     * per-class object number blocks, and after [AAA5] it fills three time sync source blocks.
     * Unlike the other channel-dependent files, this one is written even without an ADH channel.
     */
    public void generateCFE() throws IOException {
        String filename = "CFE.CFG";
        InputStream instream = getResourceStream(filename);

        File outDirectory = new File(this.configurationDirectory, "CFG");
        outDirectory.mkdirs();
        File outfile = new File(outDirectory, filename);

        //OK, now write out the file
        try (BufferedReader in = new BufferedReader(new InputStreamReader(instream));
                FileOutputStream out = new FileOutputStream(outfile)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("[FFB3]")) {
                    writeLine(out, line); //write out the FFB3 line
                    SegmentCFG segment = new SegmentCFG(in, out, true); //CFE Data

                    //CFE Name
                    segment.setValue("ParameterValue", deviceSettings.getName());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE Description
                    segment.setValue("ParameterValue", deviceSettings.getDescription());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE Type
                    segment.setValue("ParameterValue", "" + deviceSettings.getCFEType());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE Number
                    segment.setValue("ParameterValue", "" + deviceSettings.getDeviceID());
                    segment.writeOut();
                    // In the next blocks a missing ADH or external channel gives empty address
                    // fields and a DHCP value of 0; with a channel, DHCP is written as 1 or 0 from
                    // its flag.
                    segment = segment.nextSegment(true);

                    //CFE IP address
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getAdhEthernetChannel() == null) ? "" : deviceSettings.getAdhEthernetChannel().getIpAddress()));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE NetMask
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getAdhEthernetChannel() == null) ? "" : deviceSettings.getAdhEthernetChannel().getSubnetMask()));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE Default Gateway
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getAdhEthernetChannel() == null) ? "" : deviceSettings.getAdhEthernetChannel().getGateway()));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE Command Port
                    segment.setValue("ParameterValue", "" + deviceSettings.getCommandPort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE DHCP
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getAdhEthernetChannel() == null) ? 0 : ((deviceSettings.getAdhEthernetChannel().isUseDHCP()) ? 1 : 0)));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE External IP Address
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getExternalEthernetChannel() == null) ? "" : deviceSettings.getExternalEthernetChannel().getIpAddress()));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE External NetMask
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getExternalEthernetChannel() == null) ? "" : deviceSettings.getExternalEthernetChannel().getSubnetMask()));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE External Default Gateway
                    segment.setValue("ParameterValue", "" + ((deviceSettings.getExternalEthernetChannel() == null) ? "" : deviceSettings.getExternalEthernetChannel().getGateway()));
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Consumer Port
                    segment.setValue("ParameterValue", "" + deviceSettings.getConsumerPort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Status Port
                    segment.setValue("ParameterValue", "" + deviceSettings.getStatusPort());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Command Timeout
                    segment.setValue("ParameterValue", "" + deviceSettings.getCommandTimeout());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Command Arbitration Timeout
                    segment.setValue("ParameterValue", "" + deviceSettings.getCommandArbitrationTimeout());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Time Sync Arbitration Timeout
                    segment.setValue("ParameterValue", "" + deviceSettings.getTimeSyncArbitrationTimeout());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //CFE Startup Time
                    segment.setValue("ParameterValue", "" + deviceSettings.getCFEStartupTime());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //LED
                    segment.setValue("ParameterValue", "" + deviceSettings.getLED());
                    segment.writeOut();
                    segment = segment.nextSegment(true);

                    //Max DB messages
                    segment.setValue("ParameterValue", "" + deviceSettings.getMaxDatabaseMessages());
                    segment.writeOut();

                    //Max data points
                    for (int objectClass = 1; objectClass <= 16; objectClass++) {
                        // Runs for object classes 1 to 16, reading a fresh block before each, so
                        // the template must hold sixteen blocks here; each value is the highest
                        // mapping object number the database reports for this device and class.
                        segment = segment.nextSegment(true);
                        segment.setValue("ParameterValue", "" + eNodeDataPointsDatabase.getHighestMappingObjectNumberUsed(deviceSettings.getDeviceID(), objectClass));
                        segment.writeOut();
                    }
                } else if (line.startsWith("[AAA5]")) {
                    //Time Synchronization Sources
                    writeLine(out, line);
                    // Always three IDs, so exactly three blocks after [AAA5] are read and
                    // rewritten; each is a fresh SegmentCFG whose leading blank lines are copied
                    // through.
                    int[] timeSyncSourceAppIDs = getTimeSyncSourceAppIDs();
                    for (int i = 0; i < timeSyncSourceAppIDs.length; i++) {
                        SegmentCFG segment = new SegmentCFG(in, out, true); //Time Synch Apps;
                        segment.setValue("ParameterValue", "" + timeSyncSourceAppIDs[i]);
                        segment.writeOut();
                    }
                } else {
                    //Straight copy
                    writeLine(out, line);
                }
            }
        }
    }

    /**
     * Builds exactly three application IDs from the device's time sync sources in order, ignoring
     * any beyond the third. A missing slot repeats the previous ID, and with no sources the first
     * slot is 0x11, giving 0x11 three times; one source with ID 5 gives 5, 5, 5, and sources with
     * IDs 5 and 9 give 5, 9, 9.
     */
    private int[] getTimeSyncSourceAppIDs() {
        int[] arrTimeSyncSourceAppIDs = new int[3];

        ArrayList<IENodeModule> timeSyncSources = deviceSettings.getTimeSyncSources();
        for (int i = 0; i < 3; i++) {
            if (i < timeSyncSources.size()) {
                IENodeModule module = timeSyncSources.get(i);
                arrTimeSyncSourceAppIDs[i] = eNodeModuleSettingsManager.getApplicationInformation(module).getApplicationIDBinary();
            } else if (i > 0) {
                arrTimeSyncSourceAppIDs[i] = arrTimeSyncSourceAppIDs[i - 1];
            } else {
                arrTimeSyncSourceAppIDs[i] = 0x11;
            }
        }

        return arrTimeSyncSourceAppIDs;
    }

    /**
     * Writes NETWORK.CFG listing the other devices of this device's ADH group, then
     * DEVICE_SETTINGS.INI; both are skipped when this device has no ADH channel.
     */
    public void generateNetwork() throws IOException {
        if (deviceSettings.getAdhEthernetChannel() == null) {
            return;
        }

        String filename = "NETWORK.CFG";
        InputStream instream = getResourceStream(filename);

        File outDirectory = new File(this.configurationDirectory, "CFG");
        outDirectory.mkdirs();
        File outfile = new File(outDirectory, filename);

        ArrayList<ENodeDeviceSettings> networkedSettings = new ArrayList<>();

        ArrayList<IENodeModule> networkedIENodeModules = eNodeADHGroupManager.getADHGroup(device).getModuleList();
        //add the other devices
        for (IENodeModule module : networkedIENodeModules) {
            // Identity comparison drops this device itself; only group members whose tree node is
            // a device and that have their own ADH channel are kept, which is why the lambdas
            // below read that channel directly.
            if (module == device) {
                continue;
            }

            if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
                ENodeDeviceSettings networkedDeviceSetting = eNodeModuleSettingsManager.getDeviceSettings(module);
                if (networkedDeviceSetting.getAdhEthernetChannel() != null) {
                    networkedSettings.add(networkedDeviceSetting);
                }
            }
        }

        //OK, now write out the file
        try (BufferedReader in = new BufferedReader(new InputStreamReader(instream));
                FileOutputStream out = new FileOutputStream(outfile)) {
            String line;

            while ((line = in.readLine()) != null) {
                if (line.startsWith("[FFB3]")) {
                    //this is the part where we loop around and post all of the other networked devices
                    writeLine(out, line); //write out the FFB3 line
                    SegmentCFG segment = new SegmentCFG(in, out, true);

                    // Same group layout as in generateAppsList, fourteen groups here; with two
                    // peers each header's SubNumber becomes "0x0003" and the data block is written
                    // as Sub1 and Sub2. An empty peer list writes SubNumber "0x0001", a count of
                    // 0, and drops every template data block.
                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Name " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getName());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Description " + i);
                        s.setValue("ParameterValue", networkedSettings.get(i).getDescription());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "CFE No " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getDeviceID());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "IP Address " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getAdhEthernetChannel().getIpAddress());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "NetMask " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getAdhEthernetChannel().getSubnetMask());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Default Gateway " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getAdhEthernetChannel().getGateway());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "DHCP " + i);
                        s.setValue("ParameterValue", "" + ((networkedSettings.get(i).getAdhEthernetChannel().isUseDHCP()) ? 1 : 0));
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Consumer Port " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getConsumerPort());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Command Port " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getCommandPort());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Status Port " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getStatusPort());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Command Timeout " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getCommandTimeout());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Command Arbitration Timeout " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getCommandArbitrationTimeout());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "Time Sync Arbitration Timeout " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getTimeSyncArbitrationTimeout());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "CFE Startup Time " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getCFEStartupTime());
                    });

                    segment = this.writeOutModifiedSubs(segment, networkedSettings, (s, i) -> {
                        s.setSubNumber(i + 1);
                        s.setValue("ParameterName", "LED " + i);
                        s.setValue("ParameterValue", "" + networkedSettings.get(i).getLED());
                    });

                } else {
                    writeLine(out, line);
                }
            }
        }

        // Runs only after NETWORK.CFG is closed, and only on this method's non-returning path.
        this.generateDeviceSettingCFG();
    }

    /**
     * Upper-case hex, left-padded with zeros to the given width and prefixed with 0x; longer
     * values are not cut, so 11 with width 4 gives "0x000B" and 0x12345 gives "0x12345". Negative
     * values take the eight-digit two's complement form from Integer.toHexString.
     */
    private String hexStringFixedLength(int value, int length) {
        String hexString = Integer.toHexString(value).toUpperCase();
        while (hexString.length() < length) {
            hexString = "0" + hexString;
        }
        hexString = "0x" + hexString;
        return hexString;
    }

    /**
     * Only the list's size is used, so any list works. Each step reads the next block from the
     * shared reader: set the header's SubNumber to size plus one and write it, write the count
     * block with the size, repeat the data block once per element through writeSegments, then skip
     * the group's remaining Sub blocks. The returned block has been read but not yet written, and
     * becomes the next call's header.
     */
    private SegmentCFG writeOutModifiedSubs(SegmentCFG baseSegment, ArrayList<?> appsInfoList, BiConsumer<SegmentCFG, Integer> consumer) throws IOException {
        String subNumberString = hexStringFixedLength(appsInfoList.size() + 1, 4);
        baseSegment.setValue("SubNumber", subNumberString);
        baseSegment.writeOut();
        baseSegment = baseSegment.nextSegment(true); //App Count

        baseSegment.setValue("ParameterValue", "" + appsInfoList.size());
        baseSegment.writeOut();

        baseSegment = baseSegment.nextSegment(true); //App data
        //For each app info
        this.writeSegments(baseSegment, appsInfoList.size(), consumer);

        //Skip the rest of the segments
        baseSegment = baseSegment.skipSubs();
        return baseSegment;
    }

    /**
     * The consumer edits the same block object in place each time, so every copy must reset each
     * field it changes; an extra blank line follows each copy, and a size of 0 writes nothing.
     */
    private void writeSegments(SegmentCFG baseSegment, int size, BiConsumer<SegmentCFG, Integer> consumer) throws IOException {
        for (int i = 0; i < size; i++) {
            consumer.accept(baseSegment, i);
            baseSegment.writeOut();
            this.writeLine(baseSegment.out, "");
        }
    }

    /**
     * One blank-line terminated block of template lines: a heading line followed by key=value
     * pairs. Reading happens in the constructor, so creating one advances the reader shared with
     * the calling generator.
     */
    class SegmentCFG {

        /**
         * Held lines include the terminating blank line, so writeOut reproduces the separator; at
         * end of input the list may be short or empty.
         */
        ArrayList<String> lines;
        private final OutputStream out;
        private final BufferedReader in;

        /**
         * Leading blank lines are copied to the output at once when writeBlankLines is set and
         * dropped otherwise; the first non-blank line starts the block, which ends after the next
         * blank line or at end of input.
         */
        public SegmentCFG(BufferedReader in, OutputStream out, boolean writeBlankLines) throws IOException {
            this.in = in;
            this.out = out;
            lines = new ArrayList<>();
            String line;
            boolean foundData = false;
            while ((line = in.readLine()) != null) {
                if (!foundData) {
                    if (line.isEmpty()) {
                        if (writeBlankLines) {
                            ENodeConfigurationGenerator.this.writeLine(out, line);
                        }
                    } else {
                        lines.add(line);
                        foundData = true;
                    }
                } else {
                    lines.add(line);
                    if (line.isEmpty()) {
                        break;
                    }
                }
            }
        }

        /**
         * Writes the lines as held, edits included; it may be called repeatedly on one block,
         * which writeSegments relies on.
         */
        public void writeOut() throws IOException {
            for (String line : lines) {
                ENodeConfigurationGenerator.this.writeLine(out, line);
            }
        }

        /**
         * Replaces everything between the first "Sub" in the heading and its last character with
         * n, keeping that final character, so a heading ending in "Sub7]" becomes "Sub3]" for n of
         * 3. A heading without "Sub" throws a RuntimeException, and an empty block fails when
         * reading its first line.
         */
        public void setSubNumber(int n) {
            String toFind = "Sub";
            //find the location of toFind
            String line = lines.get(0);
            int index = line.indexOf(toFind);
            if (index >= 0) {
                index += toFind.length();
                int startIndex = index;
                int endIndex = line.length() - 1;
                line = line.substring(0, startIndex) + n + line.substring(endIndex);
                lines.set(0, line);
            } else {
                String message = "Not found: \"" + toFind + "\" in \"" + line + "\"";
                throw new RuntimeException(message);
            }
        }

        /**
         * Rewrites the first line starting with the key and "=" to the new pair, dropping anything
         * else on that line; a null value is written as the text "null", and a missing key throws
         * from getRowOfKey.
         */
        public void setValue(String key, String value) {
            int row = getRowOfKey(key);
            if (row >= 0) {
                lines.set(row, key + "=" + value);
            }
        }

        /**
         * Matching the key followed by "=" keeps a key from matching a longer key that begins with
         * it; the search returns the first match only.
         */
        private int getRowOfKey(String key) {
            String keyEquals = key + "=";

            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith(keyEquals)) {
                    return i;
                }
            }

            //Didn't find it
            String message = "Couldn't find key \"" + key + "\"";
            throw new RuntimeException(message);
        }

        /**
         * Continues reading where this block stopped.
         */
        public SegmentCFG nextSegment(boolean writeBlankLines) throws IOException {
            return new SegmentCFG(in, out, writeBlankLines);
        }

        /**
         * Any "Sub" in the heading counts, wherever it appears; an empty block, as at end of
         * input, is not a sub block.
         */
        public boolean isSub() {
            if (lines.size() > 0) {
                return lines.get(0).contains("Sub");
            } else {
                return false;
            }
        }

        /**
         * The first block read keeps its leading blank lines in the output, while blank lines
         * before each later skipped block are dropped. Stops at the first non-sub block, or at an
         * empty one at end of input, and returns it unwritten.
         */
        public SegmentCFG skipSubs() throws IOException {
            SegmentCFG segment = nextSegment(true);
            while (segment != null && segment.isSub()) {
                segment = segment.nextSegment(false);
            }

            return segment;
        }
    }

    /**
     * Writes DEVICE_SETTINGS.INI with LF endings: a [dev_settings] header, then time_sync_utc set
     * to 1 or 0 from the device's UTC flag. As in generatePrivateCfg, the template stream is only
     * opened to be closed.
     */
    public void generateDeviceSettingCFG() throws IOException {
        //DEVICE_SETTINGS.INI
        String filename = "DEVICE_SETTINGS.INI";
        InputStream instream = getResourceStream(filename);

        File outDirectory = new File(this.configurationDirectory, "CFG");
        outDirectory.mkdirs();
        File outfile = new File(outDirectory, filename);

        //OK, now write out the file
        try (instream; FileOutputStream out = new FileOutputStream(outfile)) {
            String line;

            line = "[dev_settings]";
            writeLineN(out, line);

            String timeSyncUtcValue = (deviceSettings.getTimeSyncUTC() ? "1" : "0");
            line = "time_sync_utc=" + timeSyncUtcValue;
            writeLineN(out, line);
        }
    }

}
