package unnamed;

import android.content.Context;

import com.pririvia.core.driving.detection.BtStateReceiver;

/**
 * Trip start trigger through system broadcasts (used when the Transition API is off in config):
 * the Bluetooth connection receiver is switched on and the transition updates are removed.
 */
public final class BroadcastDetection {

    private BroadcastDetection() {
    }

    public static void schedule() {
        Context context = ServiceLocator3.appContext;
        TransitionDetection.unregister(context);
        ComponentStateHelper.setComponentEnabled(context, BtStateReceiver.class, true);
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "broadcast detection scheduled");
    }
}
