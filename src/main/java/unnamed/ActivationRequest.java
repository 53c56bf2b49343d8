package unnamed;

/**
 * The activate call of an SDK activation: the driver GUID with the app's bundle and licence key
 * (AuthActivation, SDK headers); the answer's tokens go to the validator.
 */
public class ActivationRequest extends ApiCall {
    private final String guid;
    private final String licenseKey;
    private final String packageName;
    private final boolean useTest;

    public ActivationRequest(String guid, String licenseKey, String packageName, boolean useTest, Session session, ResponseValidator validator) {
        super(session, validator);
        this.guid = guid;
        this.licenseKey = licenseKey;
        this.packageName = packageName;
        this.useTest = useTest;
    }

    public boolean isTest() {
        return useTest;
    }

    public void send(final Listener listener) {
        AuthActivation api = new AuthActivation(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON_NO_AUTH));
        api.activate(guid, packageName, licenseKey, true, (resultCode, details) -> report(listener, resultCode, details));
    }
}
