/*
 * Stand-in for the tope device-discovery library (the real one is not available),
 * written from its callers in rentaNix. See Tope.java for the wire format.
 */
package tope;

/**
 * Told when the list of discovered devices ({@link Tope#getDevice()}) has changed.
 * Called on the AWT event dispatch thread.
 */
@FunctionalInterface
public interface DeviceListChangeListener
{
    /** The device list has changed (device added, replaced or list cleared). */
    void onDeviceListChange();
}
