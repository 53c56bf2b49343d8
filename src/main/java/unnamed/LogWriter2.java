package unnamed;

import android.util.Log;

import java.io.Writer;

/**
 * An implementation of Writer which outputs to android logcat messages
 * on each new line.
 */
public final class LogWriter2 extends Writer {

    public final String tag;
    public StringBuilder buffer = new StringBuilder(128);

    /**
     * Initializes a new writer. Will log messages with the specified tag.
     *
     * @param tag The tag used by logcat for messages from this writer.
     */
    public LogWriter2(String tag) {
        this.tag = tag;
    }

    public final void flushBuffer() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void write(char[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buffer[offset + i];

            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }
}
