/*
 * Runs one diagnostic session with a device over a TCP socket as a SwingWorker. doInBackground
 * opens the socket, starts a reader thread that loops acceptPacket and publishes decoded packets,
 * then takes commands from a queue filled by addCommandToQueue and writes each one as a
 * length-prefixed frame. process runs on the EDT, moves the state from CONNECTED to
 * CONNECTED_DATA_RECEIVED and passes packets to registered listeners. done closes the socket and
 * records a final state from the worker's outcome. A database command first fetches a hash file
 * over FTP while no hash is stored, and announces it as a property change.
 */
package rentaNix.diagnostics;

import rentaNix.diagnostics.commands.DiagnosticCommandFactory;
import rentaNix.diagnostics.commands.DiagnosticCommandType;
import rentaNix.diagnostics.commands.IDiagnosticCommand;
import rentaNix.diagnostics.events.DiagnosticPacketEvent;
import rentaNix.diagnostics.events.DiagnosticPacketEventHandler;
import rentaNix.diagnostics.events.DiagnosticPacketEventListener;
import rentaNix.diagnostics.responses.DiagnosticResponsePacket;
import rentaNix.diagnostics.responses.DiagnosticResponseType;
import rentaNix.main.ENodeFTP;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import enode.common.comport.ENodeEthernet;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.LowestByteFirstInputStream;
import enode.common.generic.LowestByteFirstOutputStream;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeDeviceModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

/**
 * Class that represents a single Diagnostic connection to a single device
 *
 */
public class ENodeDiagnosticsIndividual extends SwingWorker<Void, DiagnosticResponsePacket> implements AutoCloseable {

    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final IENodeDeviceModule device;
    private final ENodeDeviceSettings deviceSettings;

    private final int remotePort;
    private Socket clientSocket;
    private LowestByteFirstOutputStream socketOut;
    private LowestByteFirstInputStream socketIn;
    /**
     * Set by ftpFetchDatabaseHash; it stays null until a fetch succeeds, so later database
     * commands try the fetch again.
     */
    private String databaseHash;

    private ENodeDiagnosticsConnectionState connectionState;
    /**
     * Lock for the command queue: addCommandToQueue notifies on it after adding, and
     * blockingPollNextCommand waits on it while the queue is empty.
     */
    protected final Object diagnosticCommandBlocker = new Object();
    /**
     * Concurrent deque, but add and removeFirst are also done under diagnosticCommandBlocker so
     * the empty check and the removal happen together.
     */
    private final Deque<IDiagnosticCommand> diagnosticCommandQueue;
    private DiagnosticsMemory diagnosticsMemory = new DiagnosticsMemory();
    private DiagnosticPacketEventHandler diagnosticPacketEventHandler;
    /**
     * Thread running doInBackground, recorded when that method starts.
     */
    private Thread backgroundThread;

    public static final String PROP_CONNECTIONSTATE = "connectionState";
    public static final String PROP_DATABASEHASH = "databaseHash";

    //Tests if the Ethernet address is set
    public ENodeDiagnosticsIndividual(IENodeDeviceModule device, ENodeDeviceSettings deviceSettings, int remotePort) throws IllegalArgumentException {

        // Settings without an Ethernet channel are rejected here because connect takes the IP
        // address from that channel.
        if (null == deviceSettings.getFtpEthernetChannel()) {
            throw new IllegalArgumentException("No Ethernet Channel");
        }

        this.device = device;
        this.deviceSettings = deviceSettings;
        this.remotePort = remotePort;

        // Starts as NONE; doInBackground advances it to CONNECTING and then CONNECTED.
        this.connectionState = new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.NONE);
        this.diagnosticCommandQueue = new ConcurrentLinkedDeque<>();
        this.diagnosticPacketEventHandler = new DiagnosticPacketEventHandler();
    }

    public DiagnosticsMemory getDiagnosticsMemory() {
        return diagnosticsMemory;
    }

    public IENodeDeviceModule getDevice() {
        return device;
    }

    public ENodeDeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public ENodeDiagnosticsConnectionState getConnectionState() {
        return connectionState;
    }

    //SwingWorker automatically publishes all property changes to the EDT
    protected void setConnectionState(ENodeDiagnosticsConnectionState connectionState) {
        ENodeDiagnosticsConnectionState oldConnectionState = this.connectionState;
        this.connectionState = connectionState;
        firePropertyChange(PROP_CONNECTIONSTATE, oldConnectionState, connectionState);
    }

    public String getDatabaseHash() {
        return databaseHash;
    }

    /**
     * Queue a command and wake up the background thread waiting for it.
     *
     * @param diagnosticAction command to send
     */
    public void addCommandToQueue(IDiagnosticCommand diagnosticAction) {
        // Adding and notifying under the same lock means a poller cannot miss the wake-up between
        // its empty check and its wait.
        synchronized (diagnosticCommandBlocker) {
            diagnosticCommandQueue.add(diagnosticAction);
            diagnosticCommandBlocker.notify();
        }
    }

    /**
     * Block until a new command is available.
     *
     * @return the next queued command, or a close command when the wait is
     * interrupted (cancel or close)
     */
    private IDiagnosticCommand blockingPollNextCommand() {

        IDiagnosticCommand diagnosticCommand;
        synchronized (diagnosticCommandBlocker) {
            // The queue is checked again after every wake-up, which covers spurious wake-ups and a
            // notify whose command another poller already took.
            while (diagnosticCommandQueue.isEmpty()) {
                try {
                    diagnosticCommandBlocker.wait();
                } catch (InterruptedException ex) {
                    System.out.println("Wait interrupted");
                    // An interrupt, such as the one from cancel(true) in close, ends the wait with
                    // a close command so the loop in doInBackground breaks out.
                    return DiagnosticCommandFactory.newCloseCommand();
                }
            }
            diagnosticCommand = diagnosticCommandQueue.removeFirst();
        }
        return diagnosticCommand;
    }

    public void addDiagnosticPacketListener(DiagnosticPacketEventListener listener) {
        diagnosticPacketEventHandler.addDiagnosticPacketListener(listener);
    }

    public void addDiagnosticPacketListener(DiagnosticResponseType diagnosticResponseType, DiagnosticPacketEventListener listener) {
        diagnosticPacketEventHandler.addDiagnosticPacketListener(diagnosticResponseType, listener);
    }

    public void removeDiagnosticPacketListener(DiagnosticPacketEventListener listener) {
        diagnosticPacketEventHandler.removeDiagnosticPacketListener(listener);
    }

    DiagnosticPacketEventHandler getDiagnosticPacketEventHandler() {
        return diagnosticPacketEventHandler;
    }

    @Override
    protected void done() {
        // close runs first and sets CLOSED itself; the branches below then replace that with the
        // state matching how the background work ended.
        close();
        try {
            get();  // We're not using the return value - we're just using get to detect exceptions from the background work.
            setConnectionState(new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CLOSED));
        } catch (InterruptedException | CancellationException ex) {
            setConnectionState(new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CANCELLED));
        } catch (ExecutionException ex) {
            // An exception thrown by doInBackground, for example an IOException from connect or
            // from sending a command, becomes an error state carrying its cause.
            setConnectionState(new ENodeDiagnosticsConnectionState(new ENodeErrorMessage("", ex.getCause())));
        }
    }

    @Override
    protected void process(List<DiagnosticResponsePacket> list) {

        //Something must have been received.. so connection must be good. No need to block..
        if (connectionState != null && connectionState.getType() == ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CONNECTED) {
            setConnectionState(new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CONNECTED_DATA_RECEIVED));
        }

        // publish may merge several packets into one list; they reach listeners in the order they
        // were published.
        for (DiagnosticResponsePacket packet : list) {
            diagnosticPacketEventHandler.fireDiagnosticPacketEvent(new DiagnosticPacketEvent(this, packet));
        }
    }

    @Override
    protected Void doInBackground() throws Exception {

        // Recorded so the worker's own thread is known to the rest of the object.
        backgroundThread = Thread.currentThread();

        // Progress is 0 before connecting and 10 once the socket is open.
        setProgress(0);
        setConnectionState(new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CONNECTING));
        // An IOException here ends doInBackground, and done then reports it as an error state.
        connect();
        setConnectionState(new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CONNECTED));
        setProgress(10);

        //Start the thread that repeatedly listens for reponses and publishes them to the GUI
        new Thread(() -> {
            while (true) {
                try {
                    // The reader loop ends on the first IOException: end of stream, a closed
                    // socket, or the assertIO failure once close has nulled socketIn.
                    acceptPacket();
                } catch (IOException ex) {
                    break;
                }
            }
        }).start();

        // Each pass blocks for one command; a DATABASE_COMMAND first triggers the FTP hash fetch
        // and is then still sent, while CLOSE stops the loop without being sent.
        while (!isCancelled()) {
            IDiagnosticCommand diagnosticCommand = blockingPollNextCommand();
            if (diagnosticCommand.getDiagnosticCommandType() == DiagnosticCommandType.DATABASE_COMMAND) {
                ftpFetchDatabaseHash();
            }
            if (diagnosticCommand.getDiagnosticCommandType() == DiagnosticCommandType.CLOSE) {
                break;
            }
            // Write failures propagate out of doInBackground, ending the worker with an error
            // state through done.
            sendCommandToCFE(diagnosticCommand, true);
        }
        return null;
    }

    public ENodeEthernet getEthernetSettings() {

        return deviceSettings.getFtpEthernetChannel();
    }

    public int getRemotePort() {
        return remotePort;
    }

    /**
     * Opens the socket to the device. Call close when done with it.
     */
    public void connect() throws IOException {
        // Does nothing when a socket is already open, so repeated calls keep the existing
        // connection.
        if (null == this.clientSocket) {
            try {
                this.clientSocket = new Socket(getEthernetSettings().getIpAddress(), remotePort);
                this.clientSocket.setSoTimeout(0);  // Reading on this socket will block indefinitely
                this.socketOut = new LowestByteFirstOutputStream(this.clientSocket.getOutputStream());
                this.socketIn = new LowestByteFirstInputStream(this.clientSocket.getInputStream());
            } catch (java.net.SocketTimeoutException ex) {
                System.out.println("Socket timeout. Closing diagnostics.");
                close();
            } catch (java.io.IOException ex) {
                System.out.println("Exception thrown in ENodeDiagnosticsIndividual.connect(): " + ex.toString());
                throw (ex);
            }
        }
    }

    /**
     * Retrieve the hash of the configuration file and store in member field.
     */
    private void ftpFetchDatabaseHash() {

        // Fetches only while no hash is stored; a failed fetch leaves it null so the next database
        // command tries again.
        if (null == databaseHash) {
            try (ENodeFTP eNodeFTP = new ENodeFTP(deviceSettings)) {

                // connect reports problems as a list rather than throwing; any entry is turned
                // into an ENodeRuntimeException, caught below and logged.
                ArrayList<ENodeErrorMessage> errorMessages = eNodeFTP.connect(10 * 1000);   // Timeout 10s

                if (!errorMessages.isEmpty()) {
                    throw new ENodeRuntimeException(errorMessages);
                }
                // Now get the hash from the device:
                try (ByteArrayOutputStream outputStreamDatabaseHash = new ByteArrayOutputStream()) {
                    // The hash file is named DatabaseHash inside the device's remote configuration
                    // directory.
                    String hashFilename = ENode.getRemoteDeviceConfigurationDirectory(deviceSettings) + "/" + "DatabaseHash";
                    if (eNodeFTP.getRemoteFile(hashFilename, outputStreamDatabaseHash)) {
                        // ByteArrayOutputStream.toString decodes the downloaded bytes with the
                        // platform default charset.
                        this.databaseHash = new String(outputStreamDatabaseHash.toString());
                    } else {
                        this.databaseHash = null;
                    }
                }

            } catch (Exception ex) {
                ENodeLogger.log(Level.FINE,
                        eNodeBundle.getString("FTP GET HASH FAILURE") + ex.toString());
            } finally {
                // Fired on success and failure alike, so listeners always hear the outcome; with a
                // null old value PropertyChangeSupport delivers it even when the new value is also
                // null.
                firePropertyChange(PROP_DATABASEHASH, null, this.databaseHash);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (null != clientSocket) {
            try {
                // The disconnect message is best effort; its errors are ignored so the socket is
                // closed in any case.
                if (!clientSocket.isOutputShutdown()) {
                    sendDisconnectMessage();
                }
            } catch (IOException ignore) {
            }
            try {
                clientSocket.close();
            } catch (IOException ignored) {
            }
            // With the fields nulled, connect would open a fresh socket and sendCommandToCFE fails
            // its assertIO; the reader thread keeps its own local reference to the input stream.
            socketOut = null;
            socketIn = null;
            clientSocket = null;
        }

        // cancel(true) interrupts the background thread, which blockingPollNextCommand turns into
        // a close command.
        cancel(true);

        if (backgroundThread != null) {
        }

        // CLOSED is set on every call, even when no socket was open.
        setConnectionState(new ENodeDiagnosticsConnectionState(ENodeDiagnosticsConnectionState.DiagnosticConnectionStateType.CLOSED));
    }

    private void sendDisconnectMessage() throws IOException {
        sendCommandToCFE(DiagnosticCommandFactory.newDisconnectCommand(), true);
    }

    private synchronized void sendCommandToCFE(IDiagnosticCommand diagnosticCommand, boolean flush) throws IOException {
        // Fails with an IOException when connect has not opened the socket or close has cleared
        // it.
        assertIO(null != socketOut);

        System.out.println("sendCommandToCFE: " + diagnosticCommand.getDiagnosticCommandType() + "   " + ENodeHelper.toHexString(diagnosticCommand.getPacketContents(), " "));

        byte[] packetData = diagnosticCommand.getPacketContents();

        //Write packet size
        int packetSize = (packetData == null) ? 0 : packetData.length;
        socketOut.writeU16(packetSize);
        //Write packet type
        socketOut.writeU8(diagnosticCommand.getDiagnosticCommandType().intValue());
        //Write packet contents
        if (null != packetData) {
            socketOut.write(packetData);
        }
        if (flush) {
            // Every call shown passes true, so each frame is flushed as soon as it is written.
            socketOut.flush();
        }
    }

    /**
     * Read all of the data within the input stream, until we reach the expected
     * number of bytes
     *
     * @param in Input stream
     * @param count Number of bytes expected
     * @return Array of bytes of size count
     * @throws java.io.IOException
     */
    private byte[] readAll(InputStream in, int count) throws IOException {
        int saved = 0;
        byte[] buffer = new byte[count];
        // read may return fewer bytes than asked for, so it loops: for count 10, reads of 4 and
        // then 6 bring saved to 4 and then 10. A count of 0 returns an empty array without
        // reading.
        while (saved < count) {
            int result = in.read(buffer, saved, count - saved);
            if (-1 == result) {
                throw new IOException(eNodeBundle.getString("END OF INPUT"));
            }
            saved += result;
        }
        return buffer;
    }

    /**
     * Turns a failed check into an IOException so callers' existing IO handling covers it.
     */
    private void assertIO(boolean expression) throws IOException {
        if (!expression) {
            throw new IOException(eNodeBundle.getString("ASSERTION FAILED"));
        }
    }

    /**
     * Read the contents of the socket
     *
     * Blocks indefinitely until new data is received.
     *
     * @throws java.io.IOException
     */
    private void acceptPacket() throws IOException {
        int valDiagnosticDataType;
        LowestByteFirstInputStream socketIn = this.socketIn; // close may null the field meanwhile
        assertIO(null != socketIn);
        // Locks the stream object so a whole frame is read as one unit.
        synchronized (socketIn) {
            //Read packet size
            int packetSize = socketIn.readU16();
            //Read the packet type enum
            valDiagnosticDataType = socketIn.readU8();

            setConnectionState(connectionState);
            
            // valueOf may yield null for an unknown code; the payload is still read in full so the
            // stream stays aligned at the start of the next frame.
            DiagnosticResponseType diagnosticDataType = DiagnosticResponseType.valueOf(valDiagnosticDataType);
            //Read all of the packet contents
            byte[] packetData = readAll(socketIn, packetSize);

            if (null != diagnosticDataType) {
                // The payload is decoded according to its response type before being published.
                DiagnosticResponsePacket diagnosticResponsePacket = DiagnosticResponsePacket.interpret(diagnosticDataType, packetData);
                //Pass the packet data of the correct type to all listeners
                publish(diagnosticResponsePacket);
            } else {
                System.out.println("Unknown diagnostic packet subtype: " + valDiagnosticDataType + "  " + Arrays.toString(packetData));
            }
        }
    }
}
