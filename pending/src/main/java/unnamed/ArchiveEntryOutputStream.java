/*
 * Splits bytes written to it into archive entries using the parser, and keeps the parse state
 * across calls in currentEntry, remainingBytes and sinkOffset, so one entry's data may span many
 * write calls. Regular file entries are written to files under outputDir. Metadata entries and
 * other non-file entries are passed to the sink at computed offsets. Once a metadata entry has
 * been seen, sinkOffset stays non-zero, so no later header is parsed and every later byte is
 * appended to the sink. close closes a file left open when writing stops partway through an entry.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ArchiveEntryOutputStream extends OutputStream {
  public final File outputDir;
  public final ArchiveSink sink;
  public final ArchiveParser parser = new ArchiveParser();
  public ArchiveEntry currentEntry;
  public long remainingBytes;
  public FileOutputStream currentOutput;
  public long sinkOffset;

  @Override
  public void write(int i) throws IOException {
    write(new byte[]{(byte) i});
  }

  @Override
  public void write(byte[] bytes) throws IOException {
    write(bytes, 0, bytes.length);
  }

  @Override
  public void write(byte[] bytes, int offset, int length) throws IOException {
    while (length > 0) {
      // A new header is parsed only between entries: no file or other data bytes are still owed,
      // and no metadata entry has started.
      if (remainingBytes == 0 && sinkOffset == 0) {
        int consumed = parser.parse(bytes, offset, length);
        // -1 ends this call without writing anything for the bytes that are left.
        if (consumed == -1) {
          break;
        }
        offset += consumed;
        length -= consumed;

        currentEntry = parser.nextEntry();
        if (currentEntry.isMetadata()) {
          // The metadata header goes to the sink at offset 0. sinkOffset then marks where later
          // bytes are appended, and because it is non-zero the header branch above never runs
          // again.
          remainingBytes = 0;
          sink.writeHeader(currentEntry.getBytes(), currentEntry.getBytes().length);
          sinkOffset = currentEntry.getBytes().length;
        } else if (currentEntry.isFile() && !currentEntry.isSymlink()) {
          sink.startFile(currentEntry.getBytes());
          // resolveEntryFile throws before any directory is created if the entry path leads
          // outside outputDir.
          File output = resolveEntryFile(outputDir, currentEntry.getPath());
          //noinspection ResultOfMethodCallIgnored
          output.getParentFile().mkdirs();
          // The entry size sets how many of the following bytes go to this file before the next
          // header is parsed.
          remainingBytes = currentEntry.getSize();
          currentOutput = new FileOutputStream(output);
        } else {
          sink.writeHeader(currentEntry.getBytes(), currentEntry.getBytes().length);
          remainingBytes = currentEntry.getSize();
        }
      }

      if (currentEntry.isSymlink()) {
        continue;
      }
      int consumed;
      if (currentEntry.isMetadata()) {
        // In metadata mode all remaining input is consumed and appended at sinkOffset.
        sink.writeAt(sinkOffset, bytes, offset, length);
        sinkOffset += length;
        consumed = length;
      } else if (currentEntry.isFile()) {
        // Bytes past the end of the entry stay in the buffer for the next pass of the loop, which
        // parses the next header.
        consumed = (int) Math.min(length, remainingBytes);
        currentOutput.write(bytes, offset, consumed);
        remainingBytes -= consumed;
        // The file is closed as soon as its last byte is written, before the next entry can open a
        // new stream.
        if (remainingBytes == 0) {
          currentOutput.close();
        }
      } else {
        consumed = (int) Math.min(length, remainingBytes);
        // Data goes straight after the entry's header. For example, a 512-byte header with size
        // 1000 and 400 bytes remaining gives offset 512 + 1000 - 400 = 1112.
        long chunkOffset = currentEntry.getBytes().length + currentEntry.getSize() - remainingBytes;
        sink.writeAt(chunkOffset, bytes, offset, consumed);
        remainingBytes -= consumed;
      }
      offset += consumed;
      length -= consumed;
    }
  }

  @Override
  public void close() throws IOException {
    if (currentOutput != null) {
      currentOutput.close();
    }
  }

  public ArchiveEntryOutputStream(File outputDir, ArchiveSink sink) {
    this.outputDir = outputDir;
    this.sink = sink;
  }

  /**
   * Canonical paths resolve ".." and symbolic links, so an entry such as "../x" fails the prefix
   * check. The trailing separator stops a sibling such as "out2" from matching the base "out".
   */
  private static File resolveEntryFile(File baseDir, String entryPath) throws IOException {
    File output = new File(baseDir, entryPath);
    String basePath = baseDir.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!output.getCanonicalPath().startsWith(prefix)) {
      throw new IOException("Archive entry is outside of the output directory: " + entryPath);
    }
    return output;
  }
}
