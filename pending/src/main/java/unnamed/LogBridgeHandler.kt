/*
 * Forwards each java.util.logging record to LogSink with its level mapped by LogLevels; close and
 * flush do nothing.
 */
package unnamed

import java.util.logging.Handler
import java.util.logging.LogRecord

public object LogBridgeHandler : Handler() {
  override fun close(): Unit {
  }
  override fun flush(): Unit {
  }
  override fun publish(record: LogRecord): Unit {
    LogSink.log(record.loggerName, LogLevels.toLevel(record), record.message, record.thrown)
  }
}
