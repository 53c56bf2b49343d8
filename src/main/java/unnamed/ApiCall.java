package unnamed;

/**
 * One step of a sign-in or activation: a server call whose answer the validator accepts or
 * rejects, reported to a Listener as success or as a Failure with the HTTP code.
 */
public abstract class ApiCall {
    protected final Session session;
    protected final ResponseValidator validator;

    protected ApiCall(Session session, ResponseValidator validator) {
        this.session = session;
        this.validator = validator;
    }

    /** Reports a parsed 200 answer to the listener as the validator judges it. */
    protected void report(Listener listener, int statusCode, Object response) {
        if (statusCode == 200 && response != null) {
            if (validator == null || validator.validate(response, statusCode)) {
                listener.onSuccess();
            } else {
                listener.onFailure(Failure.IncorrectResponse, statusCode);
            }
        } else {
            listener.onFailure(Failure.RejectedInvalidData, statusCode);
        }
    }

    public interface ResponseValidator {
        boolean validate(Object response, int code);
    }

    public interface Listener {
        void onSuccess();

        void onFailure(Failure failure, int errorCode);
    }

    public enum Failure {
        /** The server answered 200 with something the validator refused. */
        IncorrectResponse,
        /** The server refused the request or could not be reached (code 0). */
        RejectedInvalidData
    }
}
