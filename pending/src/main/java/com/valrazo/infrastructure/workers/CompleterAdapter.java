package com.valrazo.infrastructure.workers;

import androidx.work.ListenableWorker;

import unnamed.FutureResolver;

/**
 * Completing here resolves the future returned by BaseWorker.startWork.
 */
public class CompleterAdapter implements BaseWorker.Completer {

    public final BaseWorker worker;
    public final FutureResolver.Resolver resolver;

    public CompleterAdapter(BaseWorker worker, FutureResolver.Resolver resolver) {
        this.worker = worker;
        this.resolver = resolver;
    }

    @Override
    public void complete(ListenableWorker.Result result) {
        resolver.set(result);
    }
}
