/*
 * Process-wide uncaught-exception handler that records a crash flag, turns the throwable into a
 * JSON report, stores it as a crash file entry and schedules its upload. It then shuts down the
 * service helper and passes the exception on to the handler that was installed before it.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.pririvia.core.common.wrk.WorkScheduler;
import com.pririvia.core.driving.detection.EngineEventsReceiver;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  public final Context context;
  public static final String TAG = CrashHandler.class.getCanonicalName();
  public final Thread.UncaughtExceptionHandler defaultHandler;
  public final PendingIntent pendingIntent;


  public static void install(Context context) {
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
  }

  public CrashHandler(Context context) {
    // Read here, before install replaces the default, so this holds the previous handler that the
    // crash is forwarded to.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    this.context = context;

    final Intent intent = new Intent(context, EngineEventsReceiver.class);
    intent.setAction("com.pririvia.dt.AppL");
    intent.putExtra("ex_p_name", context.getPackageName());
    this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }


  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // The nested finally blocks make the shutdown and the forward to the previous handler run even
    // if storing the flag, building the report or writing it throws.
    try {
      ServiceLocator3.storageManager.put("la_af_cr", Boolean.TRUE, false);
      final String report = buildCrashReport(e);
      // Writes on the crashing thread itself rather than through sendReport, so the entry is
      // stored before the previous handler runs.
      reportCrash(report);
      e.printStackTrace();
    } finally {
      try {
        ServiceHelper.getInstance().shutdown();
      } finally {
        defaultHandler.uncaughtException(t, e);
      }
    }
  }

  public final String buildCrashReport(Throwable e)
  {
    String report;
    final StringWriter result = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(result);
    e.printStackTrace(printWriter);
    report = result.toString();
    PingManager.getInstance().log(PingManager.EventType.app_crash);
    printWriter.close();
    StringWriter writer = new StringWriter();
    JsonWriter json = new JsonWriter(writer);
    // The report holds app info, the SDK version, a local timestamp, the exception message as
    // source, a fixed severity of 0 and the full stack trace as message.
    try{
      json.beginObject();
      DeviceInfo3.writeAppInfo(json);
      json.name("format_ver").value(SdkUtils.getSdkVersion());
      json.name("date").value(DateFormatUtils.formatTime(System.currentTimeMillis(), "MM-dd-yyyy,HH:mm:ss"));
      json.name("source").value(e.getMessage());
      json.name("severity").value("0");
      json.name("message").value(report);
      json.endObject();
      json.close();
    }catch (IOException ioException){
      // On a write error, the partly written JSON in the buffer is still returned.
      ioException.printStackTrace();
    }
    return writer.toString();
  }

  /**
   * Asynchronous variant of reportCrash that writes the report on the background executor.
   */
  public final void sendReport(final String report) {
    BackgroundExecutor.getInstance().execute(new Runnable()
    {
      @Override
      public void run() {
        reportCrash(report);
      }
    });
  }

  public static void reportCrash(String report) {
    DrivingFileManager fileManager = ServiceLocator3.tripFileManager;
    fileManager.writeTripEntry(DrivingFileManager.DrivingFileType.CRASH, System.currentTimeMillis(), report);
    WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.KEEP);
  }
}
