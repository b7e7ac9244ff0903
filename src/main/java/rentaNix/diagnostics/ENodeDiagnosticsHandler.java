/*
 * Owns the diagnostics connections: one worker per device, kept in a map and made on demand, plus
 * one port monitor per module that borrows its device's worker. A JVM shutdown hook is registered
 * while any device worker exists and removed when the last one stops, so open connections are
 * stopped when the process exits. A port monitor queues a start command on the device worker
 * before running it and a stop command when closed. It cancels itself once that worker finishes.
 */
package rentaNix.diagnostics;

import rentaNix.diagnostics.commands.DiagnosticCommandFactory;
import rentaNix.diagnostics.commands.DiagnosticsPortMonitorCommand;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.generic.ArrayListMap;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ENodeDiagnosticsHandler {

    private final ENodeModuleSettingsManager eNodeModuleSettingsManager;
    /**
     * Maps each device to its worker; an entry lives from creation until stopDiagnostics removes
     * it, and hasDiagnostics reads its emptiness.
     */
    private final Map<IENodeDeviceModule, ENodeDiagnosticsIndividual> listeningDiagnostics;
    /**
     * A finished monitor stays here until getPortMonitoring replaces it or stopPortMonitoring
     * removes it.
     */
    private final Map<IENodeModule, PortMonitorDelegate> portMonitoringMap;
    /**
     * Tracks whether the hook is registered with the runtime, so each change adds or removes it
     * once.
     */
    private boolean hasShutdownHook = false;
    /**
     * Built once and reused; a Thread can only be started once, which is why refreshShutdownHook
     * checks that it is still NEW.
     */
    private final Thread shutdownHook = new Thread(new Runnable() {
        @Override
        public void run() {
            System.out.println("Shutdown hook");
            stopDiagnostics(); // Stop diagnostics
        }
    });

    public ENodeDiagnosticsHandler(ENodeModuleSettingsManager eNodeModuleSettingsManager) {
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;
        listeningDiagnostics = new ArrayListMap<>();
        portMonitoringMap = new ConcurrentHashMap<>();
    }

    /**
     * Gets or creates a diagnostics individual connection for a device
     *
     * @param device Diagnostic connection with this device
     * @return A ENodeDiagnosticsIndividual associated with the device, or null if no worker could be created because the ECC does not exist
     */
    public ENodeDiagnosticsIndividual getDiagnosticsWorkerOrNew(IENodeDeviceModule device) {
        // A device with a worker already gets that same instance back, whatever its settings now
        // say.
        ENodeDiagnosticsIndividual existingWorker = listeningDiagnostics.get(device);
        if (existingWorker == null) {
            ENodeDeviceSettings deviceSettings = eNodeModuleSettingsManager.getDeviceSettings(device);
            // Without an FTP Ethernet channel no worker is made and nothing is stored, so a later
            // call repeats the settings lookup.
            if (deviceSettings.getFtpEthernetChannel() != null) { // ECC exists
                int diagnosticPort = eNodeModuleSettingsManager.getDiagnosticsApplication(device).getDiagnosticPort();
                ENodeDiagnosticsIndividual diagnosticsIndividual = new ENodeDiagnosticsIndividual(device, deviceSettings, diagnosticPort);
                listeningDiagnostics.put(device, diagnosticsIndividual);
                // The first stored worker registers the shutdown hook.
                refreshShutdownHook();
                existingWorker = diagnosticsIndividual;
            } else {
                existingWorker = null; // could not create worker since ECC does not exist
            }
        }
        return existingWorker;
    }

    public ENodeDiagnosticsConnectionState getConnectionState(IENodeDeviceModule device) {
        ENodeDiagnosticsIndividual worker = listeningDiagnostics.get(device);
        if (worker != null) {
            return worker.getConnectionState();
        }
        return null;
    }
    
    /**
     * Only device nodes carry a device module; any other node type, and a device with no worker,
     * gives null.
     */
    public ENodeDiagnosticsConnectionState getConnectionState(ENodeTreeNode treeNode) {
        if (treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
            IENodeDeviceModule device = (IENodeDeviceModule) treeNode.getENodeModule();
            return getConnectionState(device);
        } else {
            return null;
        }
    }

    public boolean hasDiagnostics() {
        return !listeningDiagnostics.isEmpty();
    }

    public boolean hasDiagnostics(IENodeDeviceModule device) {
        return listeningDiagnostics.containsKey(device);
    }

    /**
     * Creates diagnostics individuals for the devices under the provided tree node
     *
     * @param treeNode Device descendants of this treeNode will have a diagnostic connection made.
     * @return a list of matching diagnostic workers
     */
    public ArrayList<ENodeDiagnosticsIndividual> getDiagnosticsWorkersOrNewOnDescendants(ENodeTreeNode treeNode) {
        ArrayList<ENodeDiagnosticsIndividual> diagnosticsIndividuals = new ArrayList<>();

        // Devices whose settings lack the channel return null and are left out, so the list can be
        // shorter than the device count.
        for (ENodeTreeNode deviceDescendant : treeNode.getDescendants(descendant -> descendant.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE, true)) {
            ENodeDiagnosticsIndividual worker = getDiagnosticsWorkerOrNew((IENodeDeviceModule) deviceDescendant.getENodeModule());
            if (worker != null) {
                diagnosticsIndividuals.add(worker);
            }
        }
        return diagnosticsIndividuals;
    }

    public void stopDiagnostics() {
        // The keys are copied because each stop call removes its entry from the map being
        // iterated.
        ArrayList<IENodeDeviceModule> devices = new ArrayList<>(listeningDiagnostics.keySet());
        // Reverse iterator - iterate over the new set
        for (int i = devices.size() - 1; i >= 0; i--) {
            stopDiagnostics(devices.get(i));
        }
    }

    public void stopDiagnostics(IENodeDeviceModule device) {
        ENodeDiagnosticsIndividual diagnosticsIndividual = listeningDiagnostics.get(device);
        if (diagnosticsIndividual != null) {
            // The worker is cancelled before it is removed; the hook is then re-checked so it is
            // dropped once the map is empty.
            diagnosticsIndividual.cancel(true);
            listeningDiagnostics.remove(device);
            refreshShutdownHook();
        }
    }

    public void stopDiagnosticsOnDescendants(ENodeTreeNode treeNode) {
        // Walks the subtree in preorder and stops every device node; stopDiagnostics ignores
        // devices without a worker.
        Enumeration treeWalker = treeNode.preorderEnumeration();
        while (treeWalker.hasMoreElements()) {
            ENodeTreeNode child = (ENodeTreeNode) treeWalker.nextElement();
            if (child.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
                IENodeDeviceModule device = (IENodeDeviceModule) child.getENodeModule();
                stopDiagnostics(device);
            }
        }
    }

    public PortMonitorDelegate getPortMonitoring(IENodeModule module, int remotePort) {
        PortMonitorDelegate oldPortMonitor = portMonitoringMap.get(module);
        // A live monitor is reused as is, so remotePort only takes effect when a new monitor
        // replaces a missing or finished one; the new monitor is not started here.
        if (oldPortMonitor == null || oldPortMonitor.isDone()) {
            portMonitoringMap.put(module, new PortMonitorDelegate(module, remotePort));
        }
        return portMonitoringMap.get(module);
    }

    public void stopPortMonitoring(IENodeModule module) {
        // Removed before cancelling, so the map no longer offers this monitor to
        // getPortMonitoring.
        PortMonitorDelegate oldMonitor = portMonitoringMap.remove(module);
        if (oldMonitor != null) {
            oldMonitor.cancel(true);
        }
    }

    private void refreshShutdownHook() {
        try {
            // Once the hook thread has started, the JVM is shutting down and registration is left
            // alone; the runtime also throws IllegalStateException if hooks change during
            // shutdown, which is caught and printed.
            if (shutdownHook.getState() == Thread.State.NEW) {
                if (hasDiagnostics() && !hasShutdownHook) {
                    Runtime.getRuntime().addShutdownHook(shutdownHook);
                    hasShutdownHook = true;
                } else if (!hasDiagnostics() && hasShutdownHook) {
                    hasShutdownHook = false;
                    Runtime.getRuntime().removeShutdownHook(shutdownHook);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace(System.err);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        // Stops every worker if the handler is garbage collected without an explicit stop.
        stopDiagnostics();
        super.finalize();
    }

    /**
     * Port monitor for one module, run against the module's device ancestor and the requested
     * remote port; the application ID and command port are read from settings once, at
     * construction.
     */
    public class PortMonitorDelegate extends ENodeDiagnosticsIndividual {

        private final IENodeModule module;
        private ENodeDiagnosticsIndividual diagnosticsWorker;
        private PropertyChangeListener workerListener;
        private final int applicationNumber;
        private final int applicationCommandPort;

        public PortMonitorDelegate(IENodeModule module, int remotePort) {
            super(ENodeHelper.getDeviceAncestor(module), eNodeModuleSettingsManager.getDeviceSettings(module), remotePort);
            this.module = module;
            this.applicationNumber = eNodeModuleSettingsManager.getApplicationInformation(module).getApplicationID();
            this.applicationCommandPort = eNodeModuleSettingsManager.getApplicationInformation(module).getCommandPort();
        }

        public int getApplicationNumber() {
            return applicationNumber;
        }

        public int getApplicationCommandPort() {
            return applicationCommandPort;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Shares the device's diagnostics worker, creating it if needed, rather than opening a
            // second connection.
            diagnosticsWorker = getDiagnosticsWorkerOrNew(getDevice());
            diagnosticsWorker.addPropertyChangeListener(workerListener = evt -> {
                switch (evt.getPropertyName()) {
                    case "state":
                        // When the shared worker finishes for any reason, this monitor cancels
                        // itself, so it does not outlive its connection.
                        if (diagnosticsWorker != null && diagnosticsWorker.isDone()) {
                            cancel(true);
                        }
                        break;
                    default:
                        break;
                }
            });

            DiagnosticsPortMonitorCommand startPortMonitorCommand = DiagnosticCommandFactory.newPortMonitorCommand(DiagnosticsPortMonitorCommand.RequestingState.START, applicationNumber, applicationCommandPort, getRemotePort());
            // The start command is queued before execute so it is already waiting when the
            // connection starts.
            diagnosticsWorker.addCommandToQueue(startPortMonitorCommand);
            diagnosticsWorker.execute(); // Run the diagnostics connection
            return super.doInBackground();
        }

        @Override
        public void close() {
            // A stop command is only queued while the worker can still send it.
            if (diagnosticsWorker != null && !diagnosticsWorker.isDone()) { // not done = the connection has not ended
                DiagnosticsPortMonitorCommand stopPortMonitorCommand = DiagnosticCommandFactory.newPortMonitorCommand(DiagnosticsPortMonitorCommand.RequestingState.STOP, applicationNumber, applicationCommandPort, getRemotePort());
                diagnosticsWorker.addCommandToQueue(stopPortMonitorCommand);
            }
            if (diagnosticsWorker != null) {
                // The listener is detached so that the shared worker ending later does not cancel
                // this closed monitor; clearing the reference also makes the listener's null check
                // skip it.
                diagnosticsWorker.removePropertyChangeListener(workerListener);
            }
            diagnosticsWorker = null;
            super.close();
        }

        public IENodeModule getModule() {
            return module;
        }
    }
}
