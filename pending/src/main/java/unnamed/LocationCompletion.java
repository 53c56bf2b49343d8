package unnamed;

import android.location.Location;

public final class LocationCompletion implements xx {
    public final ApiCallback completionSource;

    public LocationCompletion(ApiCallback completionSource) {
        this.completionSource = completionSource;
    }

    /**
     * A successful task passes its result, cast to Location, to e; otherwise
     * Preconditions2.j(task.m()) goes to d. Always returns null.
     */
    @Override
    public final Object then(uy2 task) {
        ApiCallback completionSource = this.completionSource;
        if (task.r()) {
            completionSource.e((Location)task.n());
        } else {
            completionSource.d(Preconditions2.j(task.m()));
        }

        return null;
    }
}
