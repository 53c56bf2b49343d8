/*
 * Runs a remote call against a task owner's client and sends every outcome into one completion
 * source. On success the call completes it. A RemoteException becomes a status that the mapper
 * turns into an exception, and a runtime exception is set directly. A DeadObjectException is
 * rethrown to the caller instead. Feature requirements and auto-resolution are answered from the
 * remote call.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * An {@link ApiTask} that uses a {@link RemoteCall} to accomplish the task.
 *
 */
public final class TaskApiCall<ResultT> extends ApiTask {

    public final RemoteCall<com.google.android.gms.common.api.a.b, ResultT> remoteCall;
    public final ApiCallback<ResultT> completionSource;
    public final ExceptionMapper exceptionMapper;

    public TaskApiCall(
            int feature,
            RemoteCall<com.google.android.gms.common.api.a.b, ResultT> remoteCall,
            ApiCallback<ResultT> completionSource,
            ExceptionMapper exceptionMapper) {
        super(feature);
        this.completionSource = completionSource;
        this.remoteCall = remoteCall;
        this.exceptionMapper = exceptionMapper;

        // Best-effort write calls cannot auto-resolve missing features
        if (feature == 2 && remoteCall.shouldAutoResolveMissingFeatures()) {
            throw new IllegalArgumentException(
                    "Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final void run(TaskOwner obj) throws DeadObjectException {
        try {
            remoteCall.execute(obj.getClient(), completionSource);
        } catch (DeadObjectException e) {
            throw e;
        } catch (RemoteException e) {
            reportStatus(StatusUtils.fromException(e));
        } catch (RuntimeException e) {
            completionSource.setException(e);
        }
    }

    @Override
    public final void reportStatus(Status status) {
        // The mapper converts the failure status into the exception that the completion source
        // receives.
        completionSource.setException(exceptionMapper.getException(status));
    }

    @Override
    public final void reportException(Exception exception) {
        completionSource.setException(exception);
    }

    @Override
    public final void registerWith(ResultSink sink, boolean result) {
        // The completion source is registered, not this task, so the sink tracks the same result
        // that run() completes.
        sink.register(completionSource, result);
    }

    @Override
    public final boolean shouldAutoResolve(TaskOwner obj) {
        return remoteCall.shouldAutoResolveMissingFeatures();
    }

    @Override
    public final Feature[] getRequiredFeatures(TaskOwner obj) {
        return remoteCall.getFeatures();
    }

}
