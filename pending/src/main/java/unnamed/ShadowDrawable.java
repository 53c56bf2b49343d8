/*
 * Drawable base with static helpers that widen shadow offsets. With corner padding, each helper
 * adds (1 - cos 45°) × maxShadowSize, about 0.293 × size.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ShadowDrawable extends Drawable {
    public static final double COS_45_DEGREES = Math.cos(Math.toRadians(45.0d));

    public static float adjustOffset(float offset, float maxShadowSize, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (offset + ((1.0d - COS_45_DEGREES) * ((double) maxShadowSize)));
        }
        return offset;
    }

    /**
     * The offset is scaled by 1.5 first. For example, offset 4 with max 10 and padding gives 6 +
     * 2.93 = 8.93.
     */
    public static float adjustScaledOffset(float offset, float maxShadowSize, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) ((((double) (offset * 1.5f)) + ((1.0d - COS_45_DEGREES) * ((double) maxShadowSize))));
        }
        return offset * 1.5f;
    }
}
