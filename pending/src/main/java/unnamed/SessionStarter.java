/*
 * Runnable that starts a session for the request through AppComponentDelegate.startSession, then
 * hands the request's payload to the owner's handleRequest.
 */
package unnamed;

public final class SessionStarter implements Runnable {
    public final AppComponentDelegate owner;
    public final Request request;

    public SessionStarter(AppComponentDelegate owner, Request request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        AppComponentDelegate.startSession(owner, request);
        owner.handleRequest(request.payload);
    }
}
