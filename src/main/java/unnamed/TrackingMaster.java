package unnamed;

import org.json.JSONObject;

/**
 * Receives every server command message after CommandWorker has run the jobs it knows, and logs
 * the command keys it was handed to the SDK's ping log.
 */
public class TrackingMaster {

    public void handleCommands(JSONObject json) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "commands: " + json.names());
    }
}
