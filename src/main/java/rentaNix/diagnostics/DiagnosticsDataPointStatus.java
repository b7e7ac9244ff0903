/*
 * Keeps a point's quality as an int bit mask whose bits are named by Flag. Flags can be replaced,
 * merged with OR or cleared, and toString lists the message of each set bit in enum order, with
 * zero meaning good.
 */
package rentaNix.diagnostics;

public class DiagnosticsDataPointStatus {
    public static enum Flag {
        GOOD_FLAG(0x00000000, "OK"),
        INVALID_FLAG(0x00000001, "IV"),
        NONTOPICAL_FLAG(0x00000002, "NT"),
        SUBSTITUTED_FLAG(0x00000004, "SB"),
        BLOCKED_FLAG(0x00000008, "BL"),
        OVERFLOW_FLAG(0x00000010, "OV"),
        BIPOLAR_FLAG(0x00000020, "BP"),
        CARRYADJUSTED_FLAG(0x00000040, "CA"),
        CARRY_FLAG(0x00000080, "CY"),
        LO_ALARM_FLAG(0x00000100, "LO"),
        LO_LO_ALARM_FLAG(0x00000200, "LOLO"),
        HI_ALARM_FLAG(0x00000400, "HI"),
        HI_HI_ALARM_FLAG(0x00000800, "HIHI"),
        OBL_FLAG(0x00008000, "OBL");
        private final int flag;
        private final String message;

        private Flag(int flag, String message) {
            this.flag = flag;
            this.message = message;
        }

        public int asInt() {
            return flag;
        }

        public String getMessage() {
            return message;
        }
    }
    private int statusFlags = 0;

    public int getStatusFlags() {
        return statusFlags;
    }

    public void setStatusFlags(int statusFlags) {
        this.statusFlags = statusFlags;
    }

    public void addStatusFlags(int statusFlags) {
        this.statusFlags |= statusFlags;
    }

    public void removeStatusFlags(int statusFlags) {
        this.statusFlags &= ~statusFlags;
    }

    /**
     * GOOD_FLAG is zero, so this always returns false for it; the good case is tested by comparing
     * the whole mask with zero.
     */
    public boolean hasStatusFlag(Flag flag) {
        return (statusFlags & flag.asInt()) != 0;
    }

    @Override
    public String toString() {
        // Zero prints "OK" here because the loop below can never match GOOD_FLAG.
        if (statusFlags == Flag.GOOD_FLAG.asInt()) {
            return "OK";
        }

        StringBuilder sb = new StringBuilder();
        // Example: 0x0401 builds " IV HI", and the substring drops the leading space to give "IV
        // HI".
        for (Flag flag : Flag.values()) {
            if (hasStatusFlag(flag)) {
                sb.append(" ").append(flag.getMessage());
            }
        }

        // Bits that no Flag names, such as 0x1000, leave the builder empty, so the mask is shown
        // in hex instead.
        if (sb.length() == 0) {
            return "? 0x" + Integer.toHexString(statusFlags);
        } else {
            return sb.substring(1);
        }
    }
}
