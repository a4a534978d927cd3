// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The binary NBT file format (gzip), for the stand-in's tags. */
public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out));
        data.writeByte(10);
        data.writeUTF("");
        write(tag, data);
        data.flush();
        data.close();
    }

    /**
     * The accounter is ignored here, so reading has no size or nesting-depth limit; the game's
     * reader charges each tag against the accounter's quota and depth limit.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(10, data);
    }

    private static int id(Tag tag) {
        if (tag instanceof CompoundTag) return 10;
        if (tag instanceof ListTag) return 9;
        if (tag instanceof StringTag) return 8;
        Number n = ((NumericTag) tag).box();
        return n instanceof Byte ? 1 : n instanceof Short ? 2 : n instanceof Integer ? 3 : n instanceof Long ? 4 : n instanceof Float ? 5 : 6;
    }

    private static void write(Tag tag, DataOutputStream out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String key : c.keySet()) {
                Tag t = c.get(key);
                out.writeByte(id(t));
                out.writeUTF(key);
                write(t, out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.isEmpty() ? 0 : id(l.get(0)));
            out.writeInt(l.size());
            for (Tag t : l) write(t, out);
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value());
        } else {
            Number n = ((NumericTag) tag).box();
            switch (id(tag)) {
                case 1 -> out.writeByte(n.byteValue());
                case 2 -> out.writeShort(n.shortValue());
                case 3 -> out.writeInt(n.intValue());
                case 4 -> out.writeLong(n.longValue());
                case 5 -> out.writeFloat(n.floatValue());
                default -> out.writeDouble(n.doubleValue());
            }
        }
    }

    private static Tag read(int id, DataInputStream in) throws IOException {
        switch (id) {
            case 1: return new NumericTag(in.readByte());
            case 2: return new NumericTag(in.readShort());
            case 3: return new NumericTag(in.readInt());
            case 4: return new NumericTag(in.readLong());
            case 5: return new NumericTag(in.readFloat());
            case 6: return new NumericTag(in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 9: {
                int element = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(element, in));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    c.put(key, read(t, in));
                }
                return c;
            }
            // Byte, int and long array tags (ids 7, 11 and 12) end here with an IOException,
            // although the game's format reads them.
            default: throw new IOException("Unsupported tag type " + id);
        }
    }
}
