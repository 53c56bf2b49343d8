/*
 * Finds a chunk inside a big-endian binary layout held in a ByteBuffer and parses a MetadataHeader
 * from it. findMetadataBox reads a directory of at most 100 records of 16 bytes each and picks the
 * one whose type equals a fixed constant. It then moves to that record's offset and scans the
 * entry list there for either of two more constants, returning an absolute offset and a length.
 * readMetadata reads through a duplicate, so the caller's buffer position is left as it was.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mp4MetadataReader {
    public static MetadataHeader readMetadata(ByteBuffer mp4File) throws IOException {
        ByteBuffer buffer = mp4File.duplicate();
        DataReader reader = new ByteBufferReader(buffer);
        ChunkLocation metadataBox = findMetadataBox(reader);
        ((Buffer)buffer).position((int)metadataBox.getOffset());
        return MetadataHeader.parse(buffer);
    }

    public static ChunkLocation findMetadataBox(DataReader reader) throws IOException {
        // Layout read here: 4 skipped bytes, a 2-byte record count and 6 skipped bytes, then
        // records of type (4), skipped (4), offset (4), skipped (4).
        reader.skip(4);
        int ql = reader.readUnsignedShort();
        // Counts above 100 are rejected before any record is read.
        if (ql > 100) {
            throw new IOException("Cannot read metadata.");
        }
        reader.skip(6);
        long metaBoxOffset = -1L;
        for (int i = 0; i < ql; i++) {
            int metaBoxType = reader.readInt();
            reader.skip(4);
            long offset = reader.readUnsignedInt();
            reader.skip(4);
            if (1835365473 == metaBoxType) {
                metaBoxOffset = offset;
                break;
            }
        }
        if (metaBoxOffset != -1) {
            // Record offsets count from the start of the data, so the reader skips by the distance
            // from its current position.
            reader.skip((int) (metaBoxOffset - reader.getPosition()));
            // Inside the chosen block, 12 bytes are skipped, then come a 4-byte entry count and
            // entries of type, offset and length.
            reader.skip(12);
            long entries = reader.readUnsignedInt();
            for (int i = 0; i < entries; ++i) {
                int type = reader.readInt();
                long offset = reader.readUnsignedInt();
                long length = reader.readUnsignedInt();
                if (1164798569 == type || 1701669481 == type) {
                    // Entry offsets are relative to the block, so the block's own offset is added.
                    // For example, a block at 300 with an entry at 40 gives 340.
                    return new ChunkLocation(offset + metaBoxOffset, length);
                }
            }
        }
        // Reached when no record has the wanted type or the block has no matching entry.
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Masking with 0xFFFFFFFF turns a negative int into its unsigned value, so -1 becomes
     * 4294967295.
     */
    public static long toUnsignedLong(int instumentSize) {
        return 4294967295L & instumentSize;
    }

    /**
     * The same masking for 16 bits: -1 becomes 65535.
     */
    public static int toUnsignedInt(short size) {
        return 65535 & size;
    }

    public interface DataReader {
        int readUnsignedShort();

        void skip(int i);

        long readUnsignedInt();

        int readInt();

        long getPosition();
    }

    public static class ByteBufferReader implements DataReader {
        public final ByteBuffer instument;

        public ByteBufferReader(ByteBuffer instument2) {
            instument = instument2;
            // Sets the byte order on the buffer it is given, which in readMetadata is the
            // duplicate.
            instument2.order(ByteOrder.BIG_ENDIAN);
        }

        @Override
        public void skip(int size) {
            ((Buffer)instument).position(instument.position() + size);
        }

        @Override
        public int readUnsignedShort() {
            return toUnsignedInt(instument.getShort());
        }

        @Override
        public long readUnsignedInt() {
            return toUnsignedLong(instument.getInt());
        }

        @Override
        public int readInt() {
            return instument.getInt();
        }

        @Override
        public long getPosition() {
            return instument.position();
        }
    }

    public static class ChunkLocation {
       public final long offset;
       public final long size;

         public ChunkLocation(long offset, long size) {
             this.offset = offset;
             this.size = size;
         }

        public long getOffset() {
            return this.offset;
        }
    }
}
