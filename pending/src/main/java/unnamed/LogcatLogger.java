/*
 * LogSink that writes each message to logcat through Log.println. The tag gets a prefix, and the
 * throwable variants add the stack trace under the message. isLoggable compares a level with
 * minLevel, but the log methods print without asking it. Assert calls are written at ERROR level.
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Implementation of LogSink that prints to logcat.
 */
public class LogcatLogger implements LogSink
{
  /**
   * Shared instance returned by getInstance.
   */
  public static final LogcatLogger DEFAULT_LOGGER = new LogcatLogger();

  /**
   * Put before every tag with a colon; set it to null to use tags unchanged.
   */
  public String prefix = "unknown";

  /**
   * Only isLoggable reads this. Levels at or above WARN report loggable by default.
   */
  public int minLevel = Log.WARN;

  /**
   * Converts a throwable to a string.
   *
   * @param throwable The throwable to convert.
   * @return The throwable as a string, or an empty string if null was passed.
   */
  public static String stackTraceToString(final Throwable throwable) {
    if (throwable == null) {
      return "";
    }

    final StringWriter out = new StringWriter();
    throwable.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  /**
   * Example: prefix "unknown" and tag "Net" give "unknown:Net"; a null prefix leaves "Net" as it
   * is.
   */
  public final String prefixed(final String s) {
    return prefix != null ? prefix + ":" + s : s;
  }

  public final void printLine(int level, final String tag, final String line) {
    Log.println(level, prefixed(tag), line);
  }

  /**
   * A null throwable adds an empty string, so the result is the line followed by a bare newline.
   */
  public static String withStackTrace(final String line, final Throwable throwable) {
    return line + "\n" + stackTraceToString(throwable);
  }

  public final void printLineWithThrowable(
      final int level, final String tag, final String line, final Throwable throwable) {
    Log.println(level, prefixed(tag), withStackTrace(line, throwable));
  }

  @Override
  public void logDebugWithThrowable(
      final String tag, final String line, final Throwable throwable) {
    printLineWithThrowable(Log.DEBUG, tag, line, throwable);
  }

  @Override
  public void logErrorWithThrowable(
      final String tag, final String line, final Throwable throwable) {
    printLineWithThrowable(Log.ERROR, tag, line, throwable);
  }

  @Override
  public void logWarnWithThrowable(
      final String tag, final String line, final Throwable throwable) {
    printLineWithThrowable(Log.WARN, tag, line, throwable);
  }

  /**
   * Logcat gets these at ERROR level, the same as logErrorWithThrowable.
   */
  @Override
  public void logAssertWithThrowable(
      final String tag, final String line, final Throwable throwable) {
    printLineWithThrowable(Log.ERROR, tag, line, throwable);
  }

  /**
   * Example: with minLevel WARN (5), DEBUG (3) gives false and ERROR (6) gives true.
   */
  @Override
  public boolean isLoggable(final int level) {
    return minLevel <= level;
  }

  @Override
  public void logDebug(final String tag, final String line) {
    printLine(Log.DEBUG, tag, line);
  }

  @Override
  public void logError(final String tag, final String line) {
    printLine(Log.ERROR, tag, line);
  }

  @Override
  public void logWarn(final String tag, final String line) {
    printLine(Log.WARN, tag, line);
  }

  @Override
  public void logAssert(final String tag, final String line) {
    printLine(Log.ERROR, tag, line);
  }

  @Override
  public void logVerbose(final String tag, final String line) {
    printLine(Log.VERBOSE, tag, line);
  }

  public static LogcatLogger getInstance() {
    return DEFAULT_LOGGER;
  }
}
