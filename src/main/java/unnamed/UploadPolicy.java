/*
 * Decides whether a stored driving file is uploaded on any network, on Wi-Fi only, or deleted.
 * getUploadPolicy finds the file, maps its name to a type name through the file-type helper, looks
 * up that type's network policy in the config, and passes the file age and policy to
 * resolvePolicy.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class UploadPolicy {

    public enum UploadAction {
        UPLOAD_ANY_NETWORK,
        UPLOAD_BY_WIFI_ONLY,
        DELETE
    };

    /**
     * File types not listed here map to "default".
     */
    public static String eventTypeToName(DrivingFileManager.DrivingFileType type) {
        switch (type){
            case TRIP_INFO: return "trip";
            case PING: return "ping";
            case HF: return "sensors_session_data";
            case CRASH: return "error";
            case DRV_PASS: return "driving_events_data";
            case RESEARCH: return "research_data";
            case APPS_INFO: return "apps_info";
            case CPU_FREQ:  return "sensors_data";
        }
        return "default";
    }

    /**
     * Names the helper cannot parse also map to "default".
     */
    public static String typeNameFromString(String erraticName) {
        try {
            DrivingFileManager.DrivingFileType type = DrivingFileManager.Companion.getFileTypeHelper().parseFileType(erraticName);
            return eventTypeToName(type);
        } catch (DrivingFileManager.UnknownFileTypeException ignored){

        }
        return "default";
    }

    public static UploadAction getUploadPolicy(String erraticName){
        // A null name or a missing file falls back to Wi-Fi only, and no policy lookup takes
        // place.
        if(erraticName==null) return UploadAction.UPLOAD_BY_WIFI_ONLY;
        File file = new File(ServiceLocator3.fileSystemManager.getAbsolutePath(StreamUtils.StreamHelper.baseName(erraticName)));
        if(!file.exists()){
            return UploadAction.UPLOAD_BY_WIFI_ONLY;
        }
        String typeName = typeNameFromString(erraticName);

        NetworkPolicy policy = ServiceLocator3.configController.getConfig().getDataTransfer().findUploadPolicy(typeName);
        return resolvePolicy(file.lastModified(), policy);
    }

    /**
     * A null policy allows any network. In WIFI mode with retryWifiSec 3600 and retryAnySec 600, a
     * file aged 3800 s fails the first check but passes the second (under 4200 s), giving
     * UPLOAD_ANY_NETWORK. At 5000 s the result is DELETE.
     */
    public static UploadAction resolvePolicy(long lastModified, NetworkPolicy policy){
        if(policy==null) return  UploadAction.UPLOAD_ANY_NETWORK;

        NetworkPolicy.ReachMode mode = policy.getReachMode();

        // For a conf policy, a true stored flag forces Wi-Fi mode whatever the policy says.
        if(policy.isConf()){
            boolean allowExpensive = ServiceLocator3.storageManager.getBoolean("wf_upl_onl_ha", false);
            if (allowExpensive){
                mode = NetworkPolicy.ReachMode.WIFI;
            }
        }

        switch (mode) {
            case ANY:
                if (System.currentTimeMillis() - lastModified < TimeUnit.SECONDS.toMillis(policy.getRetryAnySec()))
                    return UploadAction.UPLOAD_ANY_NETWORK;
                return UploadAction.DELETE;
            case WIFI:
                if (System.currentTimeMillis() - lastModified < TimeUnit.SECONDS.toMillis(policy.getRetryWifiSec()))
                    return UploadAction.UPLOAD_BY_WIFI_ONLY;
                if (System.currentTimeMillis() - lastModified < TimeUnit.SECONDS.toMillis(policy.getRetryWifiSec() + policy.getRetryAnySec()))
                    return UploadAction.UPLOAD_ANY_NETWORK;
                return UploadAction.DELETE;
        }
        // Any mode other than ANY or WIFI allows any network.
        return  UploadAction.UPLOAD_ANY_NETWORK;
    }
}
