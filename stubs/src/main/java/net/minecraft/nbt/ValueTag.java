// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.nbt;

import java.util.Arrays;

/** Host-internal: the NBT scalar and array kinds the stand-in doesn't name (byte, short, int, float, double, arrays). */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        if (value instanceof long[] a) return new ValueTag(id, a.clone());
        if (value instanceof int[] a) return new ValueTag(id, a.clone());
        if (value instanceof byte[] a) return new ValueTag(id, a.clone());
        return this;
    }

    /**
     * The game prints int, long and byte arrays with an I;, L; or B; prefix and no spaces; here
     * they print as Arrays.toString gives them.
     */
    @Override
    public String getAsString() {
        if (value instanceof long[] a) return Arrays.toString(a);
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof byte[] a) return Arrays.toString(a);
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Arrays.deepEquals(new Object[] {value}, new Object[] {t.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        String suffix = switch (id) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
        return getAsString() + suffix;
    }
}
