/*
 * Subscribes to a source on a scheduler's thread. subscribeActual first gives the downstream a
 * wrapper, then schedules that wrapper, whose run() subscribes it to the source. The wrapper
 * relays values and errors downstream, and keeps the upstream disposable in its own atomic
 * reference and the scheduled task in a composite. Disposing the wrapper cancels both.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ObservableSubscribeOn<T> extends Observable3<T> {
    public final ObservableSource<? extends T> source;
    public final Scheduler scheduler;

    public ObservableSubscribeOn(ObservableSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(Observer<? super T> fr) {
        ObservableSubscribeOn.SubscribeOnObserver<T> subscribeOn = new ObservableSubscribeOn.SubscribeOnObserver(fr, this.source);
        // onSubscribe comes before scheduling, so the downstream holds a disposable even before
        // the source is subscribed.
        fr.onSubscribe(subscribeOn);
        // Keeping the scheduled handle lets dispose() cancel a run that has not started yet.
        subscribeOn.task.replace(this.scheduler.scheduleDirect(subscribeOn));
    }

    public static final class SubscribeOnObserver<T> extends AtomicReference<Disposable2> implements Observer<T>, Disposable2, Runnable {
        public final Observer<? super T> downstream;
        public final ObservableSource<? extends T> source;
        public final CompositeDisposable task;

        public SubscribeOnObserver(Observer<? super T> downstream, ObservableSource<? extends T> source) {
            this.downstream = downstream;
            this.source = source;
            this.task = new CompositeDisposable();
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            this.task.dispose();
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable2 d) {
            // The upstream disposable is stored through DisposableHelper.setOnce, in the reference
            // this class extends.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(value);
        }

        @Override
        public boolean isDisposed() {
            // Only the upstream reference is checked here; the task composite is not consulted.
            return DisposableHelper.isDisposed((Disposable2)this.get());
        }

        @Override
        public void run() {
            this.source.subscribe(this);
        }
    }

}
