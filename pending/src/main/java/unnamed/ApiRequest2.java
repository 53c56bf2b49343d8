package unnamed;

public class ApiRequest2 extends ApiRequestBase {
    public ApiRequest2(Session session, ApiRequestBase.Config config) {
        super(session, config);
    }

    public void request(ApiRequestBase.Callback callback) {
        // Package name and device id come from the global context.
        sendRequest(ContextProvider.getContext().getPackageName(), DeviceInfo2.getInstance().getDeviceId(ContextProvider.getContext()), callback);
    }

    public final void sendRequest(String packageName, String deviceId, ApiRequestBase.Callback callback) {
        new SdkConnectApi(ServiceLocator3.networkManager.createRequest(NetworkClient.RequestType.JSON_NO_AUTH)).sendRequest(SdkConnectApi.ConnectRequestType.B_TYPE, packageName, deviceId,
                (statusCode, body) -> this.handleResponse(callback, statusCode, body));
    }

    private void handleResponse(ApiRequestBase.Callback callback, int statusCode, int body) {
        // Only status 200 is examined further. Any other status is reported as RejectedInvalidData
        // with that code.
        if (statusCode == 200) {
            // A 200 whose body fails validation is reported as IncorrectResponse.
            if (ResponseValidator.isValid(body, statusCode)) {
                callback.onSuccess();
            } else {
                callback.onFailure(ApiRequestBase.ErrorType.IncorrectResponse, statusCode);
            }
        } else {
            callback.onFailure(ApiRequestBase.ErrorType.RejectedInvalidData, statusCode);
        }
    }
}
