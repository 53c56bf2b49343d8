/*
 * LifecycleObserver with one callback for each of six lifecycle stages, from create to destroy,
 * each receiving a ComponentBase.
 */
package unnamed;

import androidx.lifecycle.LifecycleObserver;

public interface LifecycleListener extends LifecycleObserver {
    void onCreate(ComponentBase component);

    void onDestroy(ComponentBase component);

    void onPause(ComponentBase component);

    void onResume(ComponentBase component);

    void onStart(ComponentBase component);

    void onStop(ComponentBase component);
}
