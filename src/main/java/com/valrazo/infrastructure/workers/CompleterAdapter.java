/*
 * Adapts a CallbackToFutureAdapter completer to BaseWorker.Completer, so that a task's outcome
 * resolves the future returned by startWork.
 */
package com.valrazo.infrastructure.workers;

import androidx.work.ListenableWorker;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class CompleterAdapter implements BaseWorker.Completer {

    public final BaseWorker worker;
    public final CallbackToFutureAdapter.Completer<ListenableWorker.Result> resolver;

    public CompleterAdapter(BaseWorker worker, CallbackToFutureAdapter.Completer<ListenableWorker.Result> resolver) {
        this.worker = worker;
        this.resolver = resolver;
    }

    @Override
    public void complete(ListenableWorker.Result result) {
        // set resolves the future; only the first call takes effect.
        resolver.set(result);
    }
}
