package unnamed;

/**
 * The core config fetch that ends an activation (ConfigManager.fetchConfig with the new session's
 * tokens); the fetched settings go to the validator.
 */
public class ConfigRequest extends ApiCall {

    public ConfigRequest(Session session, ResponseValidator validator) {
        super(session, validator);
    }

    public void load(final Listener listener) {
        final ConfigManager manager = ServiceLocator3.INSTANCE.getConfigController();
        manager.fetchConfig(true, true, new ConfigManager.UpdateCallback() {
            @Override
            public void onUpdated() {
                report(listener, 200, manager.hasConfig() ? manager.getConfig() : null);
            }

            @Override
            public void onFailed(int errorCode) {
                listener.onFailure(Failure.RejectedInvalidData, errorCode);
            }
        });
    }
}
