// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.nbt;

public final class LongTag implements Tag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * The game reuses cached instances for small values; this stub always allocates a new one.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    public long getAsLong() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return Long.toString(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
