/*
 * Polls the speakerphone state every 1.5 seconds on the main looper and posts a SpeakerStatus to
 * the sink whenever the state differs from the last seen value. start() creates the handler once,
 * clears any pending poll and schedules the first one, and stop() removes it. The task reschedules
 * itself, so polling continues until stop().
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.annotations.SerializedName;

public class SpeakerphoneMonitor {
    public Context context;

    public SpeakerEventSink sink;
    public AudioManager audioManager;

    /**
     * Starts false, so a speaker that is already on is reported on the first poll.
     */
    public boolean speakerOn = false;
    public Handler handler;
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            boolean test = audioManager.isSpeakerphoneOn();
            if (speakerOn != test) {
                if (sink != null) sink.post(new SpeakerStatus(test));
            }
            speakerOn = test;
            // run again in 1.5 seconds
            handler.postDelayed(this, 1500);
        }
    };

    public SpeakerphoneMonitor(Context context, SpeakerEventSink sink) {
        this.context = context;
        this.sink = sink;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized void start() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Clearing the pending poll first keeps repeated start() calls from running two polling
        // chains.
        stop();
        handler.postDelayed(pollTask, 1500);
    }

    public synchronized void stop() {
        if (handler != null) {
            handler.removeCallbacks(pollTask);
        }
    }
    
    /** One state change event: speaker has been turned on or off. */
	public static class SpeakerStatus extends SpeakerEventSink.Event
	{
		@SerializedName("speaker_status")
		public boolean speakerOn;

		public SpeakerStatus(boolean speakerOn)
		{
			super();
			setTime(ElapsedClock.now());
            eventType = 8;
			this.speakerOn = speakerOn;
		}
	}
}
