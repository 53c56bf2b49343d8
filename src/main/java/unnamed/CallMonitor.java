package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches phone call states during a crash session. start() clears what was seen and listens for
 * call state changes; each change is kept with its time and the audio outputs connected then.
 * stop() stops listening and keeps what was seen; reset() stops and clears.
 */
public class CallMonitor {

    /** One call state change: the TelephonyManager state, when (ms) and the output types. */
    public static class StateChange {
        public final String state;
        public final long time;
        public final int[] outputs;

        StateChange(String state, long time, int[] outputs) {
            this.state = state;
            this.time = time;
            this.outputs = outputs;
        }
    }

    private final Context context;
    private final List<StateChange> changes = new ArrayList<>();
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }
            synchronized (changes) {
                changes.add(new StateChange(state, System.currentTimeMillis(), connectedOutputs()));
            }
        }
    };

    public CallMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        synchronized (changes) {
            changes.clear();
        }
        if (!listening) {
            try {
                context.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                listening = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stop() {
        if (listening) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            listening = false;
        }
    }

    public synchronized void reset() {
        stop();
        synchronized (changes) {
            changes.clear();
        }
    }

    /** A copy of the changes seen since the last start(), oldest first. */
    public List<StateChange> getCallEvents() {
        synchronized (changes) {
            return new ArrayList<>(changes);
        }
    }

    private int[] connectedOutputs() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return new int[0];
        }
        AudioDeviceInfo[] devices = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        int[] types = new int[devices.length];
        for (int i = 0; i < devices.length; i++) {
            types[i] = devices[i].getType();
        }
        return types;
    }
}
