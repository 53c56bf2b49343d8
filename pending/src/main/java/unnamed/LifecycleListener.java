package unnamed;

/**
 * One method per lifecycle transition of a ComponentBase.
 */
public interface LifecycleListener extends ComponentObserver {
    void onCreate(ComponentBase component);

    void onDestroy(ComponentBase component);

    void onPause(ComponentBase component);

    void onResume(ComponentBase component);

    void onStart(ComponentBase component);

    void onStop(ComponentBase component);
}
