/*
 * Sends an unauthenticated JSON connect request with this app's package name and device id, then
 * reports to a listener. Success requires status 200 and a body the validator accepts.
 */
package unnamed;

public class ApiRequest2 extends ApiCall {
    public ApiRequest2(Session session, ApiCall.ResponseValidator config) {
        super(session, config);
    }

    public void perform(ApiCall.Listener callback) {
        // Both the package name and the device id come from the application context held by the
        // service locator.
        sendRequest(ServiceLocator3.INSTANCE.getAppContext().getPackageName(), DeviceInfo2.getInstance().getDeviceId(ServiceLocator3.INSTANCE.getAppContext()), callback);
    }

    public final void sendRequest(String packageName, String deviceId, ApiCall.Listener callback) {
        new SdkConnectApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON_NO_AUTH)).sendRequest(SdkConnectApi.ConnectRequestType.B_TYPE, packageName, deviceId,
                (statusCode, body) -> this.handleResponse(callback, statusCode, body));
    }

    private void handleResponse(ApiCall.Listener callback, int statusCode, int body) {
        // A non-200 status is reported as rejected data without consulting the validator, while a
        // 200 that fails validation is reported as an incorrect response.
        if (statusCode == 200) {
            if (validator.validate(body, statusCode)) {
                callback.onSuccess();
            } else {
                callback.onFailure(ApiCall.Failure.IncorrectResponse, statusCode);
            }
        } else {
            callback.onFailure(ApiCall.Failure.RejectedInvalidData, statusCode);
        }
    }
}
