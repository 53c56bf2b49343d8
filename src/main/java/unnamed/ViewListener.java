package unnamed;

import android.view.View;

public interface ViewListener<T extends View> {
    void onHide(T view);
    void onShow(T view);
}
