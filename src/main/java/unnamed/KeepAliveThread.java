package unnamed;

public final class KeepAliveThread extends Thread {

    // idles at the lowest priority until interrupted
    @Override
    public final void run() {
        // Priority 19 is the lowest Android thread priority.
        android.os.Process.setThreadPriority(19);
        synchronized (this) {
            try {
                // Wakeups from notify do not end the thread; only an interrupt does.
                while (true) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                // interrupted: let the thread finish
            }
        }
    }

    public KeepAliveThread(ThreadGroup threadGroup, final String s) {
        super(threadGroup, "GmsDynamite");
    }
}
