// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// An unsigned value of 0 to 4294967295.
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {
    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xffffffffL) {
            throw new NumberFormatException("Out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedIntegerFourBytes(String s) {
        this(Long.parseLong(s.trim()));
    }

    public Long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnsignedIntegerFourBytes && ((UnsignedIntegerFourBytes) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
