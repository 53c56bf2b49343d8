package unnamed;

import android.view.View;

/**
 * A click listener that reports which bound view was clicked (its source id) to its binding.
 */
public final class ClickHandler implements View.OnClickListener {

    public interface ClickCallback {
        void onCallbackClick(int sourceId, View view);
    }

    private final ClickCallback callback;
    private final int sourceId;

    public ClickHandler(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onCallbackClick(sourceId, view);
    }
}
