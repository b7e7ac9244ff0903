package enode.common.generic;

/**
 * The command port each protocol module uses on a device, by protocol and side
 * (C = client/master, S = server/slave). {@link #MODULE_PORT_COMMAND_TEMP} is for
 * modules of no known protocol: it has no fixed port.
 */
public enum ModulePortEnum
{
    /**
     * Ports run from 3111 upwards, client then server for each protocol. Changing a value changes
     * which port a module is addressed on.
     */
    MODULE_PORT_COMMAND_MODBUS_C(3111),
    MODULE_PORT_COMMAND_MODBUS_S(3112),
    MODULE_PORT_COMMAND_101_C(3113),
    MODULE_PORT_COMMAND_101_S(3114),
    MODULE_PORT_COMMAND_104_C(3115),
    MODULE_PORT_COMMAND_104_S(3116),
    MODULE_PORT_COMMAND_103_C(3117),
    MODULE_PORT_COMMAND_103_S(3118),
    MODULE_PORT_COMMAND_61850_C(3119),
    MODULE_PORT_COMMAND_61850_S(3120),
    MODULE_PORT_COMMAND_DNP3_C(3121),
    MODULE_PORT_COMMAND_DNP3_S(3122),
    MODULE_PORT_COMMAND_PROFIBUS_C(3123),
    MODULE_PORT_COMMAND_PROFIBUS_S(3124),
    /**
     * 0 marks "no fixed port"; it is never a command port of a known protocol.
     */
    MODULE_PORT_COMMAND_TEMP(0);

    private final int commandPort;

    private ModulePortEnum(int commandPort)
    {
        this.commandPort = commandPort;
    }

    /**
     * The command port number (0 for {@link #MODULE_PORT_COMMAND_TEMP}: no fixed port).
     */
    public int toBinary()
    {
        return commandPort;
    }
}
