/*
 * Background task that, for a registered device, fetches pending server commands at most once per
 * throttle window, hands each recognised key of the JSON payload to a job, and acknowledges the
 * message before reporting back. Every exit path reports SUCCESS to the listener, including
 * unregistered devices, throttled runs, empty responses and any ack result; when a message id is
 * present, the outcome is reported only after the ack callback fires.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandWorker implements WorkTask {



  @Override
  public void run(final Context context, androidx.work.Data map, WorkerOutcomeListener listener) {
    // Missing input data leaves force false, so the throttle applies.
    boolean force = false;
    if(map != null) {
      force = map.getBoolean("force", false);
    }

    DeviceInfo2 deviceInfo = DeviceInfo2.getInstance();
    if(!deviceInfo.isRegistered()) {
      listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
      return;
    }
    KeyValueStorage storageManager = ServiceLocator3.storageManager;
    long last = storageManager.getLong("endp_sch_t", 0);
    long now = System.currentTimeMillis();
    // Commands are fetched at most once every four hours unless forced.
    if (!force && now <= last){
      listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
      return;
    }else {
      // The stored value is the next time a fetch is allowed, not the last fetch time, and it is
      // written before the request, so a failed fetch still waits out the full window.
      storageManager.put("endp_sch_t", System.currentTimeMillis() + 14400000L, false);
    }


    ClientCommandApi fetchCommander = new ClientCommandApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON));
    fetchCommander.fetchCommands(new ClientCommandApi.ResponseListener() {
      @Override
      public void onResult(ClientCommandApi.EndPointDetails details) {
        if(details == null){
          listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
          return;
        }
        processCommands(context, details.getPayload());
        final String messageId = details.getMessageId();
        if(!TextUtils.isEmpty(messageId)){
          CommandAckSender sender = new CommandAckSender(ServiceLocator3.networkManager.createRequest(CompressionType.JSON));
          sender.sendAck(messageId, new CommandAckSender.AckCallback() {
            @Override
            public void onAck(Boolean result) {
              completeWork(listener, result);
            }
          });
        }else{
          listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
        }
      }
    });
  }

  /**
   * The ack result is ignored; the work is reported as SUCCESS whether or not the ack went
   * through.
   */
  public static void completeWork(WorkerOutcomeListener listener, Boolean result) {
    listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
  }

  public final void processCommands(Context context, String payload) {
    // Both an empty payload and the literal text null mean there are no commands to run.
    if(TextUtils.isEmpty(payload)){
      return;
    }
    if(payload.equals("null")){
      return;
    }
    PingManager.getInstance().logMessage(PingManager.EventType.debug, "process commands " + payload);
    // Malformed JSON is caught at the outer catch, so no job runs; each key's own try block means
    // a bad value for one key skips only that command while the others still run.
    try {
      JSONObject json = new JSONObject(payload);
      if(json.has("cid")){
        try {
          // A cid command runs continuous location with that value and also runs the unforced
          // screen lock job.
          int cmd = json.getInt("cid");
          ContinuousLocationJob job = new ContinuousLocationJob(123, cmd);
          job.runJob();
          ScreenLockJob job2 = new ScreenLockJob(124, false);
          job2.runJob();

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if(json.has("spd_l")){
        DeviceSpeedJob job = new DeviceSpeedJob(126);
        job.runJob();

      }

      if(json.has("config")){
        try {
          String configJson = json.getString("config");
          // Any config string containing the text force, for example {"force":1}, runs the screen
          // lock job in forced mode.
          boolean forced = configJson.contains("force");
          ScreenLockJob job = new ScreenLockJob(124, forced);
          job.runJob();
        } catch (JSONException e) {

        }
      }

      if(json.has("reg")){
        try {
          JSONObject jsonObject = json.getJSONObject("reg");
          int minsOff = jsonObject.getInt("t");
          int rawUseInsurance = jsonObject.getInt("r");

          new RegistrationJob(125, minsOff, rawUseInsurance);
          RegistrationJob regJob = new RegistrationJob(125, minsOff, rawUseInsurance);
          regJob.runJob();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if(json.has("exe")){
        try {
          int exec = json.getInt("exe");
          processExecFlags(context, exec);
        } catch (JSONException e) {

        }
      }
      if(json.has("upload_all")){
        FlushBufferJob flushBufferJob = new FlushBufferJob(129);
        flushBufferJob.runJob();
      }

      // The whole JSON object also goes to the tracking component, whether or not any key above
      // matched.
      TrackingMaster trackingMaster = ServiceLocator3.trackingMaster;
      trackingMaster.handleCommands(json);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void stop() {

  }

  /**
   * exec is a bit set: bit 1 runs the screen lock job and bit 2 runs task 128, so 3 runs both, 2
   * runs only the second and 0 runs neither.
   */
  public final void processExecFlags(Context context, int exec) {

    if((exec & 1 ) != 0)  {
      ScreenLockJob job = new ScreenLockJob(126, false);
      job.runJob();
    }

    if((exec & 2) != 0){
      (new SimpleTaskItem(128)).runJob();
    }
  }
}
