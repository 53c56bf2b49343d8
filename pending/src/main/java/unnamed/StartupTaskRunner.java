/*
 * Forwarding app-services wrapper whose onStop passes the stop to the delegate's state holder.
 */
package unnamed;

public class StartupTaskRunner extends ForwardingAppServices {
    public StartupTaskRunner(AppComponentDelegate stateBuilder) {
        super(stateBuilder);
        Preconditions2.checkNotNull(stateBuilder);
    }

    @Override
    public final void onStop() {
        delegate.getStateHolder().onStop();
    }
}
