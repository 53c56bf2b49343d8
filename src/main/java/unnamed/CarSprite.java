package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.earnix.android.drive_it.R;

/**
 * The car of the home animation. x is its left edge and y its top edge; the animation moves it
 * from just off the left side (getStartX) across the view. laneOffset shifts it vertically (a lane
 * change), rotation turns it around its centre (a spin).
 */
public class CarSprite extends BitmapSprite {

    public float x;
    public float y;
    public float laneOffset;
    private int state;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CarSprite(Context context) {
        super();
        density = context.getResources().getDisplayMetrics().density;
        bitmap = loadBitmap(context, R.drawable.car_sprite, 240, 120);
        setPivot(0.5f, 0.5f);
    }

    /** Starts a new animation [state]: back to the start position, upright, in lane. */
    public void setState(int state) {
        this.state = state;
        x = getStartX();
        rotation = 0f;
        laneOffset = 0f;
    }

    public int getState() {
        return state;
    }

    /** Fully hidden beyond the left edge. */
    public float getStartX() {
        return -getWidth();
    }

    /** Top edge relative to the view's bottom: the car rests 2dp above it. */
    public float getBaseY() {
        return -getHeight() - 2f * density;
    }

    public void draw(Canvas canvas) {
        // The pivot is the centre, so draw at the centre of the car's box.
        draw(canvas, paint, x + getWidth() * 0.5f, y + laneOffset * density + getHeight() * 0.5f);
    }
}
