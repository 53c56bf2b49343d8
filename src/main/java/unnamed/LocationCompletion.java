package unnamed;

import android.location.Location;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationCompletion implements Continuation {
    public final TaskCompletionSource<Location> completionSource;

    public LocationCompletion(TaskCompletionSource<Location> completionSource) {
        this.completionSource = completionSource;
    }

    /**
     * A successful task passes its result, cast to Location, to setResult; otherwise its
     * (non-null) exception goes to setException. Always returns null.
     */
    @Override
    public final Object then(Task task) {
        TaskCompletionSource<Location> completionSource = this.completionSource;
        if (task.isSuccessful()) {
            completionSource.setResult((Location)task.getResult());
        } else {
            completionSource.setException(Preconditions.checkNotNull(task.getException()));
        }

        return null;
    }
}
