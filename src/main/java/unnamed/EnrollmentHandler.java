/*
 * Each step builds a new JSON request through the service locator's network manager and sends the
 * same payload under its own request type. It passes the raw response to the shared
 * responseParser. The next step is sent only from inside the previous step's callback, and only
 * after the parser accepts that step's response. The first rejected response ends the chain with
 * IncorrectResponse and code 0, and onSuccess is reached only after the discounts response is
 * accepted.
 */
package unnamed;

/**
 * Runs the enrollment requests one after another: data, drivers, vehicles, discounts.
 */
public class EnrollmentHandler extends RequestHandler {
    public final String requestPayload;

    public EnrollmentHandler(String type, Session session, RequestHandler.ResponseParser listener) {
        super(session, listener);
        this.requestPayload = type;
    }

    /**
     * Starts the chain with the payload given to the constructor. The listener then gets onSuccess
     * after the last step or onFailure at the first rejected step.
     */
    public void execute(RequestHandler.Callback listener) {
        sendDataRequest(this.requestPayload, listener);
    }

    public final void sendDataRequest(String payload, RequestHandler.Callback listener) {
        new EnrollmentApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON)).fetchData(EnrollmentRequestType.ENROLLMENT_DATA_REQUEST_TYPE, payload, null, rsp -> checkDataResponse(payload, listener, rsp));
    }

    private void checkDataResponse(String payload, RequestHandler.Callback listener, String rsp) {
        // A null responseParser counts as a rejected response, so with no parser the chain always
        // stops at this first step.
        boolean isParsed = (this.responseParser != null ? this.responseParser.handleResponse(rsp, 0, EnrollmentRequestType.ENROLLMENT_DATA_REQUEST_TYPE) : false);
        if (isParsed) {

            sendDriversRequest(payload, listener);
            return;
        }
        listener.onFailure( RequestHandler.ErrorType.IncorrectResponse, 0);
    }

    public final void sendDriversRequest(String payload, RequestHandler.Callback listener) {
        new EnrollmentApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON)).fetchData(EnrollmentRequestType.ENROLLMENT_DRIVERS_REQUEST_TYPE, payload, null, rsp -> checkDriversResponse(payload, listener, rsp));
    }

    /**
     * For example, if the drivers response is rejected, the vehicles and discounts requests are
     * never sent and the listener receives onFailure(IncorrectResponse, 0).
     */
    private void checkDriversResponse(String payload, RequestHandler.Callback listener, String rsp) {
        boolean isParsed = false;
        if (this.responseParser != null) {
            isParsed = this.responseParser.handleResponse(rsp, 0, EnrollmentRequestType.ENROLLMENT_DRIVERS_REQUEST_TYPE);
        }
        if (isParsed) {
            sendVehiclesRequest(payload, listener);
        } else {
            listener.onFailure( RequestHandler.ErrorType.IncorrectResponse, 0);
        }
    }

    public final void sendVehiclesRequest(String payload, RequestHandler.Callback listener) {
        new EnrollmentApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON)).fetchData(EnrollmentRequestType.ENROLLMENT_VEHICLES_REQUEST_TYPE, payload, null, rsp -> checkVehiclesResponse(payload, listener, rsp));
    }

    private void checkVehiclesResponse(String payload, RequestHandler.Callback listener, String rsp) {
        boolean isParsed = (this.responseParser != null ? this.responseParser.handleResponse(rsp, 0, EnrollmentRequestType.ENROLLMENT_VEHICLES_REQUEST_TYPE) : false);
        if (isParsed) {
            sendDiscountsRequest(payload, listener);
            return;
        }
        listener.onFailure( RequestHandler.ErrorType.IncorrectResponse, 0);
    }

    public final void sendDiscountsRequest(String payload, RequestHandler.Callback listener) {
        // This callback does not carry the payload, because no request follows the discounts step.
        new EnrollmentApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON)).fetchData(EnrollmentRequestType.ENROLLMENT_DISCOUNTS_REQUEST_TYPE, payload, null, rsp -> checkDiscountsResponse(listener, rsp));
    }

    private void checkDiscountsResponse(RequestHandler.Callback listener, String rsp) {
        boolean isParsed = (this.responseParser != null ? this.responseParser.handleResponse(rsp, 0, EnrollmentRequestType.ENROLLMENT_DISCOUNTS_REQUEST_TYPE) : false);
        if (isParsed) {
            listener.onSuccess();
        } else {
            listener.onFailure( RequestHandler.ErrorType.IncorrectResponse, 0);
        }
    }
}
