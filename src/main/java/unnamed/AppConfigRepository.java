package unnamed;

/**
 * The app's remote configuration (client/config/services/app): the last answer is kept in memory
 * and, when asked, in the app preferences, so a restart starts from the stored copy.
 */
public class AppConfigRepository {

    private static final String KEY_APP_CONFIG = "p_app_cnf_js";

    private final KeyValueStorage storage;

    private volatile Config<AppConfig> cachedConfig;

    private volatile String cachedConfigJson;

    public AppConfigRepository(KeyValueStorage storage) {
        this.storage = storage;
        cachedConfigJson = storage.getString(KEY_APP_CONFIG, null);
        if (cachedConfigJson != null) {
            cachedConfig = AppConfigApi.ConfigParser.parse(cachedConfigJson);
        }
    }

    /** The fetched values, or the section defaults while nothing was fetched yet. */
    public AppConfig getConfig() {
        Config<AppConfig> config = cachedConfig;
        return config != null && config.getData() != null ? config.getData() : new AppConfig();
    }

    public String getConfigJson() {
        return cachedConfigJson;
    }

    /** 0 while nothing was fetched; the server answers only when it has a newer version. */
    public int getConfigVersion() {
        Config<AppConfig> config = cachedConfig;
        return config != null ? config.getInfo().getConfigVersion() : 0;
    }

    /**
     * Asks the server for a config newer than the one held (any config when isInitial) and calls
     * back on the request's thread.
     */
    public void requestUpdate(boolean isInitial, final boolean saveToStorage, final AppConfig.UpdateListener listener) {
        int version = isInitial ? 0 : getConfigVersion();
        AppConfigApi api = new AppConfigApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON));
        api.fetchConfig(version, (httpStatus, config, rawConfig, error) -> {
            if (httpStatus == 200 && config != null) {
                cachedConfig = config;
                cachedConfigJson = rawConfig;
                if (saveToStorage) {
                    storage.put(KEY_APP_CONFIG, rawConfig, false);
                }
                PingManager.getInstance().logMessage(PingManager.EventType.app_config_request, "ver:" + config.getInfo().getConfigVersion());
                if (listener != null) {
                    listener.onUpdated();
                }
            } else {
                PingManager.getInstance().logMessage(PingManager.EventType.app_config_request, "code:" + httpStatus + ", err:" + error);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }
}
