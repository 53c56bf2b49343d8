package unnamed;

/** Base of the crash kit step presenters: holds the step's view while it is attached. */
public abstract class StepPresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    protected boolean hasView() {
        return view != null;
    }
}
