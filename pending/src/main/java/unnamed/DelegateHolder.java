/*
 * Wraps one ApiClient, checked with Preconditions2.checkNotNull when built, and exposes it through
 * a field and a getter.
 */
package unnamed;

/**
 * Holder for an ApiClient.
 */
public final class DelegateHolder {

    public final ApiClient delegate;

    public DelegateHolder(ApiClient delegate) {
        this.delegate = Preconditions2.checkNotNull(delegate);
    }

    public final ApiClient getDelegate() {
        return delegate;
    }
}
