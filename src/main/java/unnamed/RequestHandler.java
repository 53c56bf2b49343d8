package unnamed;

/**
 * A chain of enrollment requests run for one session: each answer goes to the ResponseParser,
 * which stores it and says whether the chain goes on; the Callback hears the chain's end.
 * cancel marks the chain cancelled and lets the parser reset what it stored.
 */
public abstract class RequestHandler {
    protected final Session session;
    protected final ResponseParser responseParser;
    private volatile boolean cancelled;

    protected RequestHandler(Session session, ResponseParser responseParser) {
        this.session = session;
        this.responseParser = responseParser;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        if (responseParser != null) {
            responseParser.onReset();
        }
    }

    public interface ResponseParser {
        /** Stores the answer to one request; false stops the chain. */
        boolean handleResponse(Object response, int statusCode, EnrollmentRequestType requestType);

        void onReset();
    }

    public interface Callback {
        void onSuccess();

        void onFailure(ErrorType error, int code);
    }

    public enum ErrorType {
        IncorrectResponse,
        RejectedInvalidData
    }
}
