package unnamed;

import android.view.MotionEvent;

public interface TouchInterceptor {
    void start();

    Gesture getGesture();

    boolean onTouchEvent(MotionEvent ev);

    void reset();

    void setGesture(Gesture gesture);
}
