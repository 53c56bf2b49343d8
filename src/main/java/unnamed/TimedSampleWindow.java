/*
 * Keeps the last 600 integer samples with their timestamps in seconds in a ring buffer and counts
 * recent samples at or above a threshold. record writes at the cursor and wraps it back to zero.
 * countSince walks backwards from the newest sample and stops at the first one outside the window.
 * Every read and write holds the same lock object.
 */
package unnamed;

import java.util.Date;

public class TimedSampleWindow {
    public int[] values = new int[600];
    public long[] timestamps = new long[600];
    public final int capacity = 600;
    /**
     * Index of the next slot to write; the newest sample sits at cursor minus one, which wraps to
     * 599 when cursor is 0.
     */
    public int cursor = 0;
    public boolean initialized = false;
    public int lastIndex = -1;
    public final Object lock = new Object();

    public TimedSampleWindow() {
        reset();
    }

    public void reset() {
        synchronized (this.lock) {
            // The initialized flag makes the clearing run only once, so later calls to reset leave
            // the buffer as it is.
            if (!this.initialized) {

                this.cursor = 0;
                for (int i = 0; i < this.capacity; i++) {
                    this.timestamps[i] = 0L;
                    this.values[i] = 0;
                }
                this.initialized = true;
            }
        }
    }

    public void record(int value) {
        synchronized (this.lock) {
            if (!this.initialized) {
                reset();
            }
            try {
                long timeSeconds = (new Date().getTime() / 1000);
                this.timestamps[this.cursor] = timeSeconds;
                this.values[this.cursor] = value;
                int i = this.cursor + 1;
                this.cursor = i;
                if (i >= this.capacity) {
                    this.cursor = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int countSince(int timeSeconds, float threshold) {
        int count = 0;
        synchronized (this.lock) {
            if (!this.initialized) {
                reset();
            }
            long currentTime = new Date().getTime() / 1000;
            try {
                // Starts at the newest slot: with cursor 3 that is index 2, and with cursor 0 it
                // is 599.
                int i = this.cursor - 1;
                if (i < 0) {
                    i += this.capacity;
                }
                for (int j = 0; j < this.capacity; j++) {
                    int k = i - j;
                    if (k < 0) {
                        k += this.capacity;
                    }
                    long t = this.timestamps[k];
                    long elapsed = Math.abs(currentTime - t);
                    int v = this.values[k];
                    // Samples are visited newest first, so the first one outside the window ends
                    // the scan; slots never written keep timestamp 0 and, against the current
                    // epoch time, usually fall outside the window and stop it. Example: window 60,
                    // now 1000, samples at 990 and 900: 990 is counted if its value reaches the
                    // threshold, and 900 ends the loop. Math.abs also lets timestamps ahead of the
                    // clock count.
                    if (elapsed <= timeSeconds) {
                        if (!(((float) v) >= threshold)) {
                            continue;
                        }
                        count += 1;
                    } else {
                        return count;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }
    }
}
