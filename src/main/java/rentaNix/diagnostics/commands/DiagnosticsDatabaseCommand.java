/*
 * Builds the byte payload of a database diagnostic request. The constructor is private, so
 * newDatabaseRequest is the shown way to create one; it fixes the command type to DIAGNOSTIC and
 * the flags to REQUEST_RESPONSE_FLAG. getPacketContents then writes each field in a fixed order
 * through a lowest-byte-first stream, and DatabaseCommandFlags masks the flag word just before it
 * is written.
 */
package rentaNix.diagnostics.commands;

import rentaNix.diagnostics.DiagnosticsDataPointStatus;
import rentaNix.diagnostics.DiagnosticsTimestamp;

import enode.common.generic.LowestByteFirstOutputStream;
import enode.common.interfac.ENodeDeviceSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A diagnostic database command, serialized lowest byte first.
 */
public class DiagnosticsDatabaseCommand implements IDiagnosticCommand
{

    private DatabaseCommandType databaseCommandType;
    private ENodeDeviceSettings sourceInfo;
    private ENodeDeviceSettings destinationInfo;
    private int commandDataType = 1;
    private int objectNumber;
    private int u32Value;
    private int u32ErrorCode;
    /**
     * These defaults let getPacketContents read the status and timestamp without null checks.
     */
    private DiagnosticsDataPointStatus pointStatus = new DiagnosticsDataPointStatus();
    private DiagnosticsTimestamp diagnosticsTimestamp = new DiagnosticsTimestamp();
    private DatabaseCommandFlags cfeCommandFlags;

    private
    DiagnosticsDatabaseCommand
            (
                    DatabaseCommandType databaseCommandType,
                    ENodeDeviceSettings destinationInfo,
                    DatabaseCommandFlags cfeCommandFlags
            )
    {
        this.databaseCommandType = databaseCommandType;
        this.destinationInfo = destinationInfo;
        this.cfeCommandFlags = cfeCommandFlags;
    }

    public static DiagnosticsDatabaseCommand newDatabaseRequest(ENodeDeviceSettings destinationInfo)
    {
        // Only bit 64 is set, so getFlags later returns 64 for this request.
        DatabaseCommandFlags flags = new DatabaseCommandFlags(DatabaseCommandFlags.REQUEST_RESPONSE_FLAG);
        return new DiagnosticsDatabaseCommand(DatabaseCommandType.DIAGNOSTIC, destinationInfo, flags);
    }

    @Override
    public DiagnosticCommandType getDiagnosticCommandType()
    {
        return DiagnosticCommandType.DATABASE_COMMAND;
    }

    @Override
    public byte[] getPacketContents() throws IOException
    {
        // Each call wraps a new in-memory buffer, so repeated calls return separate arrays built
        // from the current field values.
        LowestByteFirstOutputStream out =
                new LowestByteFirstOutputStream(
                        new ByteArrayOutputStream()
                );

        // The write order below is the wire layout: 20 bytes of fixed fields, then the timestamp
        // bytes, then the two-byte flag word; reordering any write shifts every later field.
        out.writeU8(databaseCommandType.intValue());
        // A null source or destination is written as id 0 and port 0, so the layout length does
        // not change.
        out.writeU8(sourceInfo == null ? 0 : sourceInfo.getDeviceID());
        out.writeU16(sourceInfo == null ? 0 : sourceInfo.getCommandPort());
        out.writeU8(destinationInfo == null ? 0 : destinationInfo.getDeviceID());
        out.writeU16(destinationInfo == null ? 0 : destinationInfo.getCommandPort());
        out.writeU8(commandDataType);
        out.writeU16(objectNumber);
        out.writeU32(u32Value);
        out.writeU32(u32ErrorCode);
        out.writeU16(pointStatus.getStatusFlags());
        out.write(diagnosticsTimestamp.getTimestampBytes());
        out.writeU16(cfeCommandFlags.getFlags());
        // Flush so that any bytes held by the wrapping stream reach the buffer before it is copied
        // out.
        out.flush();
        return out.getByteArrayOutputStream().toByteArray();
    }

    public enum DatabaseCommandType
    {
        VALUE_SUBSTITUTE(13),
        DIAGNOSTIC(14),;

        private final int value;

        DatabaseCommandType(int value)
        {
            this.value = value;
        }

        public int intValue()
        {
            return value;
        }

        /**
         * Scans the constants in order; an unknown code such as 15 returns null instead of
         * throwing.
         */
        public static DatabaseCommandType valueOf(int test)
        {
            for (DatabaseCommandType t : DatabaseCommandType.values())
            {
                if (t.intValue() == test)
                {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Each flag constant is a distinct power of two, so flags combine with OR, e.g. SELECT_FLAG
     * with EXECUTE_FLAG gives 5.
     */
    static class DatabaseCommandFlags
    {
        public static final int SELECT_FLAG = 1;
        public static final int CANCEL_FLAG = 2;
        public static final int EXECUTE_FLAG = 4;
        public static final int DRIVECONF_FLAG = 8;
        public static final int FREEZE_FLAG = 16;
        public static final int RESET_FLAG = 32;
        public static final int REQUEST_RESPONSE_FLAG = 64;
        public static final int POS_NEG_FLAG = 128;
        public static final int TERMINATE_FLAG = 256;
        public static final int MAX_COMMANDFLAGS = 512;

        private int flags;

        public DatabaseCommandFlags()
        {

        }

        public DatabaseCommandFlags(int flags)
        {
            this.flags = flags;
        }

        public void clearFlags()
        {
            this.flags = 0;
        }

        public void setOnlyFlags(int f)
        {
            this.flags = f;
        }

        public void addFlags(int f)
        {
            this.flags |= f;
        }

        public void removeFlags(int f)
        {
            // Clears only the given bits: with flags 65, removing 64 leaves 1.
            this.flags &= ~f;
        }

        public int getFlags()
        {
            // The mask is 2*512-1 = 1023, the ten bits up to and including MAX_COMMANDFLAGS, so a
            // stored 1088 (1024 + 64) reads back as 64.
            return this.flags & (2 * MAX_COMMANDFLAGS - 1);
        }
    }

}
