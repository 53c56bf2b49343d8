/*
 * Map pattern item for a dash whose length is clamped to zero or more, so a length of -3 becomes
 * 0.
 */
package unnamed;

import com.google.android.gms.maps.model.PatternItem;

public final class DashEffect extends PatternItem {

    public final float length;

    public DashEffect(final float length) {
        super(0, Math.max(length, 0));
        this.length = Math.max(length, 0);
    }
    
    @Override
    public String toString() {
        return "[Dash: length=" + length + "]";
    }
}
