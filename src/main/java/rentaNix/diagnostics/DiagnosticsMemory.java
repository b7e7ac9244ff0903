/*
 * Stores two independent on/off settings, whether port monitoring and a database are requested,
 * both false until set.
 */
package rentaNix.diagnostics;

public class DiagnosticsMemory {

    private boolean portMonitoring;
    private boolean databaseRequested;

    public boolean isPortMonitoring() {
        return portMonitoring;
    }

    public void setPortMonitoring(boolean portMonitoring) {
        this.portMonitoring = portMonitoring;
    }

    public boolean isDatabaseRequested() {
        return databaseRequested;
    }

    public void setDatabaseRequested(boolean databaseRequested) {
        this.databaseRequested = databaseRequested;
    }
}
