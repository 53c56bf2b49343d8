/*
 * Check box subclass that hands a ColorStateList to yt.c, taken either from the o92.w3 attribute
 * or built from three theme colors. The constructor applies the attribute list at once but only
 * records the o92.x3 flag. That flag takes effect in onAttachedToWindow or in
 * setUseMaterialThemeColors, and both share the cached tintList.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class ThemedCheckBox extends g8 {
    public static final int defStyleRes = k92.s;
    /**
     * Row order matters, because entry k here pairs with colors[k] in
     * getMaterialThemeColorsTintList.
     */
    public static final int[][] stateTintStates = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, q72.B);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and reused, so the theme colors are read only on the first call.
        if (this.tintList == null) {
            int accentColor = fk1.d(this, q72.i);
            int overlayColor = fk1.d(this, q72.k);
            int baseColor = fk1.d(this, q72.n);
            int[][] states = stateTintStates;
            int[] colors = new int[states.length];
            // Enabled and checked combines baseColor with the accent at 1.0 through fk1.h, enabled
            // and unchecked uses the overlay at 0.54, and both disabled states use the overlay at
            // 0.38.
            colors[0] = fk1.h(baseColor, accentColor, 1.0f);
            colors[1] = fk1.h(baseColor, overlayColor, 0.54f);
            colors[2] = fk1.h(baseColor, overlayColor, 0.38f);
            colors[3] = fk1.h(baseColor, overlayColor, 0.38f);
            this.tintList = new ColorStateList(states, colors);
        }
        return this.tintList;
    }

    @Override 
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors && yt.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            yt.c(this, getMaterialThemeColorsTintList());
        } else {
            // Passing false hands null to yt.c instead of restoring the list from the attribute.
            yt.c(this, null);
        }
    }

    public ThemedCheckBox(Context context, AttributeSet attributeSet, int i) {
        super(mk1.c(context, attributeSet, i, defStyleRes), attributeSet, i);
        Context themedContext = getContext();
        TypedArray attributes = s03.h(themedContext, attributeSet, o92.v3, i, defStyleRes);
        if (attributes.hasValue(o92.w3)) {
            yt.c(this, ik1.b(themedContext, attributes, o92.w3));
        }
        this.useMaterialThemeColors = attributes.getBoolean(o92.x3, false);
        attributes.recycle();
    }
}
