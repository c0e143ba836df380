// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// An unsigned value of 0 to 65535.
package org.teleal.cling.model.types;

public class UnsignedIntegerTwoBytes {
    private final long value;

    public UnsignedIntegerTwoBytes(long value) {
        if (value < 0 || value > 0xffffL) {
            throw new NumberFormatException("Out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedIntegerTwoBytes(String s) {
        this(Long.parseLong(s.trim()));
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
