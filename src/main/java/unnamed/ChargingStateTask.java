package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Runs once the device is charging (the one-time request requires charging): logs the charging
 * ping with the plug type and the battery state.
 */
public class ChargingStateTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        int state = BluetoothSupport.utils.getChargingState(context);
        int plugType = BluetoothSupport.utils.getPlugType(context);
        PingManager.getInstance().logMessage(PingManager.EventType.charging,
                "state: " + state + ", plug: " + plugType);
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }
}
