// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.value() : "";
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(size());
        for (Tag tag : this) {
            // A type byte is written per element; the game's list writes one element type before
            // its length.
            out.writeByte(tag.getId());
            tag.write(out);
        }
    }

    static ListTag readBody(DataInput in) throws IOException {
        ListTag list = new ListTag();
        int size = in.readInt();
        for (int i = 0; i < size; i++) list.add(Tag.read(in.readByte(), in));
        return list;
    }
}
