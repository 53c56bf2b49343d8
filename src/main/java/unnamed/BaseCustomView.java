package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's hand-drawn views (dots, legend lines, charts, pager dots): a plain View built
 * from XML with unit helpers for drawing code.
 */
public class BaseCustomView extends View {

    public BaseCustomView(Context context) {
        super(context);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** dp to pixels at this view's display density. */
    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** sp to pixels, following the user's font scale. */
    public float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /** Copies the four margins of [from] into [to], leaving its width and height as they are. */
    public static void copyLayoutParams(ViewGroup.MarginLayoutParams from, ViewGroup.MarginLayoutParams to) {
        to.setMargins(from.leftMargin, from.topMargin, from.rightMargin, from.bottomMargin);
        to.setMarginStart(from.getMarginStart());
        to.setMarginEnd(from.getMarginEnd());
    }
}
