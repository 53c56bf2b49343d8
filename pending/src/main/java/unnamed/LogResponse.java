/*
 * Immutable value holding how many milliseconds a log response asks the caller to wait before the
 * next request; equality compares only that number, against any LogResponseBase, not just this
 * class.
 */
package unnamed;

public final class LogResponse extends LogResponseBase {
    public final long nextRequestWaitMillis;

    public LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return this.nextRequestWaitMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LogResponseBase) {
            return this.nextRequestWaitMillis == ((LogResponseBase) o).getNextRequestWaitMillis();
        }
        return false;
    }

    @Override
    public int hashCode() {
        long j = this.nextRequestWaitMillis;
        // Folds the long's high and low 32 bits into one int, then XORs with 1000003, so equal
        // wait times always hash equal.
        return ((int) (j ^ (j >>> 32))) ^ 1000003;
    }

    @Override
    public String toString() {
        return "LogResponse{nextRequestWaitMillis=" + this.nextRequestWaitMillis + "}";
    }
}
