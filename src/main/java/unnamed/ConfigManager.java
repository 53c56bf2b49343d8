/*
 * Keeps the current configuration in memory along with its raw JSON. It loads that configuration
 * from key-value storage or a bundled asset, and fetches newer versions over the network.
 * fetchConfig sends a version number, and the response goes through applyResponse. On success,
 * applyResponse may replace the cache, persists the raw JSON, logs a status event, notifies the
 * callback and broadcasts the outcome. Every storage read and write uses the same key.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches the core configuration, caches it in memory and keeps it in storage
public class ConfigManager {
    /**
     * Null until loadCachedConfig or a successful fetch with saveToStorage fills it; getConfig
     * throws while it is null.
     */
    public Config<ConfigSettings> cachedConfig = null;

    public final KeyValueStorage storage;

    /**
     * Raw JSON of the cached config; this is what saveConfig writes back.
     */
    public String cachedConfigJson;

    public ConfigManager(KeyValueStorage storage) {
        this.storage = storage;
    }

    public static void sendUpdateBroadcast(Context context, boolean update, String message) {
        // Receivers get the updated flag and an error text; on success the text is empty.
        Intent intent = new Intent("action.cnfg.mng.resp.core.upd");
        intent.putExtra("updated", update);
        intent.putExtra("err_msg", message);
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }

    public int getConfigVersion() {
        Config<ConfigSettings> config = cachedConfig;
        // Returns 0 when nothing is cached, the same version fetchConfig sends when it has no
        // cache.
        return config != null ? config.getInfo().getConfigVersion() : 0;
    }

    public synchronized void loadCachedConfig() {
        // first try to load from storage
        cachedConfigJson = storage.getString("n_cr_cnf_k");
        // Stored JSON takes priority. The asset is read only when storage is empty and the user is
        // logged in. Otherwise cachedConfigJson becomes null and cachedConfig keeps its earlier
        // value.
        if (cachedConfigJson != null) {
            cachedConfig = ConfigApi.PARSER.parse(cachedConfigJson);
        } else if (DeviceInfo3.isUserLoggedIn()) {
            // if nothing was stored - fall back to the config from the assets
            cachedConfigJson = StreamUtils.StreamHelper.readAssetWithLineBreaks(ServiceLocator3.INSTANCE.getAppContext(), "core_cnf.json");
            if (cachedConfigJson != null) {
                cachedConfig = ConfigApi.PARSER.parse(cachedConfigJson);
            }
        }
    }

    /**
     * Reorders the fetch callback's arguments into applyResponse's order.
     */
    private void onFetchResult(int currentVer, boolean saveToStorage, UpdateCallback callback, int code, Config<ConfigSettings> config, String rawConfig, String errMessage) {
        applyResponse(code, currentVer, saveToStorage, config, rawConfig, errMessage, callback);
    }

    public final void applyResponse(
            int code,
            int currentVer,
            boolean saveToStorage,
            Config<ConfigSettings> config,
            String rawConfig,
            String errMessage,
            UpdateCallback callback) {

        // Every branch logs a status event, calls the callback if one was given, and broadcasts;
        // only a 200 with config data counts as an update.
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                int newVer = 0;

                // A 200 without config data is handled as a failure with new version 0.
                if (config != null && config.getData() != null) {
                    // new config was returned -> update it!
                    if (cachedConfig != null) {
                        // Change handling sees the old and new settings before the cache is
                        // replaced.
                        ConfigUpdater.onConfigChanged(cachedConfig.getData(), config.getData());
                    }

                    // With saveToStorage false, the in-memory cache stays as it was, but
                    // persistConfig below still stores the new JSON, so the next loadCachedConfig
                    // picks it up.
                    if (saveToStorage) {
                        cachedConfig = config;
                        cachedConfigJson = rawConfig;
                    }

                    persistConfig(rawConfig);

                    newVer = config.getInfo().getConfigVersion();
                    reportStatus(currentVer, newVer, "updated");
                    if (callback != null) callback.onUpdated();
                    sendUpdateBroadcast(ServiceLocator3.INSTANCE.getAppContext(), true, "");
                } else {
                    reportStatus(currentVer, newVer, "failed");
                    if (callback != null) callback.onFailed(code);
                    sendUpdateBroadcast(ServiceLocator3.INSTANCE.getAppContext(), false, "failed");
                }
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                reportStatus(currentVer, 0, "no_update");
                // Not-modified is reported to the callback through onFailed with code 304.
                if (callback != null) callback.onFailed(code);
                sendUpdateBroadcast(ServiceLocator3.INSTANCE.getAppContext(), false, "no update");
                break;
            // 400 and 404 both broadcast "missing".
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                reportStatus(currentVer, 0, "failed");
                if (callback != null) callback.onFailed(code);
                sendUpdateBroadcast(ServiceLocator3.INSTANCE.getAppContext(), false, "missing");
                break;
            default:
                reportStatus(currentVer, 0, "failed");
                if (callback != null) callback.onFailed(code);
                // For example, a 500 with error text "timeout" broadcasts "failed code:500,
                // error:timeout".
                sendUpdateBroadcast(ServiceLocator3.INSTANCE.getAppContext(), false, "failed code:" + code + ", error:" + errMessage);
        }

    }

    /**
     * Sends version 0 on an initial fetch or when nothing is cached, and the cached version
     * otherwise; the result is handled in onFetchResult.
     */
    public synchronized void fetchConfig(boolean isInitial, boolean saveToStorage, UpdateCallback callback) {
        ConfigApi repo = new ConfigApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON));
        int ver = 0;
        if (!isInitial && cachedConfig != null) {
            ver = cachedConfig.getInfo().getConfigVersion();
        }
        // Copied into a final local so that the lambda can capture it.
        final int curVer = ver;
        repo.fetch(ver, (code, config, rawConfig, errMessage) -> {
            onFetchResult(curVer, saveToStorage, callback, code, config, rawConfig, errMessage);
        }); // execute call
    }

    public ConfigSettings getConfig() {
        // Throws NullPointerException when no config is cached; getCurrentConfig returns null
        // instead.
        return cachedConfig.getData();
    }

    /** The cached settings, or null before a config is loaded or fetched. */
    public ConfigSettings getCurrentConfig() {
        Config<ConfigSettings> config = cachedConfig;
        return config != null ? config.getData() : null;
    }

    public synchronized void saveConfig() {
        storage.putString("n_cr_cnf_k", cachedConfigJson, false);
    }

    public final synchronized void persistConfig(String rawConfig) {
        storage.putString("n_cr_cnf_k", rawConfig, false);
    }

    public String readStoredConfig() {
        return storage.getString("n_cr_cnf_k");
    }

    public final void reportStatus(int curVer, int newVer, String status) {
        JSONObject data = new JSONObject();
        try {
            // A version of 0 is logged as "na"; for example, curVer 0 and newVer 5 give ver "na"
            // and new ver "5".
            data.put("ver", curVer == 0 ? "na" : "" + curVer);
            data.put("new ver", newVer == 0 ? "na" : "" + newVer);
            data.put("status", status);
        } catch (JSONException ignore) {
        }
        PingManager.getInstance().logMessage(PingManager.EventType.core_config_request, data.toString());
    }

    public boolean hasConfig() {
        return cachedConfig != null;
    }

    public interface UpdateCallback {
        void onUpdated();

        void onFailed(int errorCode);
    }
}
