// Stand-in for Minecraft's IntArrayTag, the form a UUID is stored in.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Equals compares array identity here; the game's compares contents.
 */
public record IntArrayTag(int[] values) implements Tag {
    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    static IntArrayTag readBody(java.io.DataInput in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) values[i] = in.readInt();
        return new IntArrayTag(values);
    }
}
