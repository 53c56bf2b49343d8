/*
 * Runnable that records a formatted error or warning as a counted string in the persisted config's
 * error counter instead of printing it. On a logger's first use it fills in the logger's prefix
 * character and client version, and then builds the message from the level, those two values and
 * the template formatted with up to three arguments. If the persisted config is not initialized,
 * it only prints a notice to logcat at error priority (6).
 */
package unnamed;

import android.util.Log;

public final class LogTask implements Runnable {

    public final int level;
    public final DataProvider logger;
    public final String template;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public LogTask(DataProvider logger, int i, String str, Object arg1, Object arg2, Object arg3) {
        this.logger = logger;
        this.level = i;
        this.template = str;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override // java.lang.Runnable
    public final void run() {

        PersistedConfig config = this.logger.host.getPersistedConfig();

        if (!config.isInitialized()) {
            Log.println(6, this.logger.getTag(), "Persisted config not initialized. Not logging error/warn");
        } else {
            // Only a zero prefix char triggers this: ensureReady runs, then 'C' is stored when
            // settings are enabled and 'c' otherwise, so later tasks on the same logger skip it.
            if (DataProvider.getPrefixChar(this.logger) == 0) {
                boolean enabled = this.logger.host.getSettings().isEnabled();
                DataProvider logger = this.logger;
                if (enabled) {
                    logger.host.ensureReady();
                    DataProvider.setPrefixChar(logger, 'C');
                } else {
                    logger.host.ensureReady();
                    DataProvider.setPrefixChar(logger, 'c');
                }
            }

            // A negative client version triggers a settings load, after which a fixed version is
            // stored, so this also runs once per logger.
            if (DataProvider.getClientVersion(this.logger) < 0) {
                this.logger.host.getSettings().load();

                DataProvider.setClientVersion(this.logger, 68000L);
            }
            char levelChar = "".charAt(this.level);

            DataProvider logger2 = this.logger;

            String message = "2" + levelChar + DataProvider.getPrefixChar(logger2) + DataProvider.getClientVersion(logger2) + ":" + DataProvider.formatMessage(true, this.template, this.arg1, this.arg2, this.arg3);

            // Caps the stored text at 1024 characters; a 1500-character message keeps only its
            // first 1024.
            if (message.length() > 1024) {
                message = message.substring(0, 1024);
            }

            // The message is counted only when an error counter exists; otherwise it is dropped
            // without notice.
            ErrorCounter counter = config.errorCounter;
            if (counter != null) {
                counter.increment(message, 1L);
            }
        }
    }
}
