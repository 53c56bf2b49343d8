package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Provides access to a {@link Status} object.
 */
public interface StatusProvider {
    /**
     * @return the {@link Status} object associated with this object.
     */
    Status getStatus();
}
