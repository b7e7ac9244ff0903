/*
 * Stand-in for the tope device-discovery library (the real one is not available),
 * written from its callers in rentaNix. See Tope.java for the wire format.
 */
package tope;

import java.util.Map;

/**
 * One device found by discovery: the fields of its {@code DEVICE} reply (see Tope.java).
 * A field the device did not send reads as an empty string.
 */
public class Device
{
    private final Map<String, String> fields;

    Device(final Map<String, String> fields)
    {
        this.fields = Map.copyOf(fields);
    }

    private String field(final String key)
    {
        return fields.getOrDefault(key, "");
    }

    /** Model name, e.g. {@code SE5901-E}; the part before the first '-' is the device module's name. */
    public String getModelName()
    {
        return field("model");
    }

    /** IPv4 address the device reports for itself. */
    public String getIP()
    {
        return field("ip");
    }

    /** MAC address, the key commands are addressed by. */
    public String getMAC()
    {
        return field("mac");
    }

    public String getHostName()
    {
        return field("host");
    }

    /** Kernel (firmware) version text. */
    public String getKernel()
    {
        return field("kernel");
    }

    /** AP information: {@code <name> <version> <CODE(ver)-CODE(ver)...>} (see Tope.java). */
    public String getAPInfo()
    {
        return field("ap");
    }

    /** Subnet mask the device reports (for the network settings dialog). */
    public String getSubnetMask()
    {
        return field("mask");
    }

    /** Default gateway the device reports (for the network settings dialog). */
    public String getGateway()
    {
        return field("gateway");
    }

    /** Whether the device reports that it takes its address by DHCP. */
    public boolean isDHCP()
    {
        return Boolean.parseBoolean(field("dhcp"));
    }

    boolean sameAs(final Device other)
    {
        return fields.equals(other.fields);
    }

    @Override
    public String toString()
    {
        return getModelName() + " " + getIP() + " " + getMAC();
    }
}
