// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_BYTE_ARRAY = 7,
            TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12, TAG_ANY_NUMERIC = 99;
    int OBJECT_HEADER = 8, ARRAY_HEADER = 12, OBJECT_REFERENCE = 4, STRING_SIZE = 28, MAX_DEPTH = 512;

    byte getId();
    Tag copy();
    void write(DataOutput out) throws IOException;
    String getAsString();

    // Reads the payload of a tag of the given type id.
    static Tag readPayload(byte id, DataInput in, NbtAccounter acc, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        acc.accountBytes(OBJECT_HEADER);
        switch (id) {
            case TAG_END: return EndTag.INSTANCE;
            case TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case TAG_INT: return IntTag.valueOf(in.readInt());
            case TAG_LONG: return LongTag.valueOf(in.readLong());
            case TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case TAG_BYTE_ARRAY: { int n = in.readInt(); acc.accountBytes(n); byte[] a = new byte[n]; in.readFully(a); return new ByteArrayTag(a); }
            case TAG_STRING: { String s = in.readUTF(); acc.accountBytes(STRING_SIZE + 2L * s.length()); return StringTag.valueOf(s); }
            case TAG_LIST: {
                byte type = in.readByte(); int n = in.readInt();
                ListTag l = new ListTag();
                // A list typed end with a count above zero gives that many end tags here, whereas
                // the game rejects it as malformed.
                for (int i = 0; i < n; i++) l.add(readPayload(type, in, acc, depth + 1));
                return l;
            }
            case TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != TAG_END; ) { String k = in.readUTF(); acc.accountBytes(STRING_SIZE + 2L * k.length()); c.put(k, readPayload(t, in, acc, depth + 1)); }
                return c;
            }
            case TAG_INT_ARRAY: { int n = in.readInt(); acc.accountBytes(4L * n); int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case TAG_LONG_ARRAY: { int n = in.readInt(); acc.accountBytes(8L * n); long[] a = new long[n]; for (int i = 0; i < n; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
