/*
 * Copies one stream into another through a single buffer borrowed from a byte-array pool, and
 * returns the number of bytes copied.
 */
package unnamed;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
   public final ByteArrayPool bufferPool;
   public final int bufferSize;

   public StreamCopier(ByteArrayPool bufferPool) {
      this(bufferPool, 16384);
   }

   public StreamCopier(ByteArrayPool bufferPool, int bufferSize) {
      Preconditions.checkArgument(bufferSize > 0);
      this.bufferSize = bufferSize;
      this.bufferPool = bufferPool;
   }

   /**
    * Reads up to bufferSize bytes per pass until read returns -1, writing each chunk. With 40000
    * bytes and full 16384-byte reads, that is 16384, 16384 and 7232 bytes, returning 40000.
    * Neither stream is closed or flushed, and the buffer goes back to the pool even on
    * IOException.
    */
   public long copy(InputStream inputStream, OutputStream outStream) throws IOException {
      byte[] buf = this.bufferPool.get(this.bufferSize);
      long toret = 0L;

      try {
         while(true) {
            int read = inputStream.read(buf, 0, this.bufferSize);
            if (read == -1) {
               return toret;
            }

            outStream.write(buf, 0, read);
            toret += (long)read;
         }
      } finally {
         this.bufferPool.release(buf);
      }
   }
}
