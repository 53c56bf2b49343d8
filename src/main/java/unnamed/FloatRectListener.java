/*
 * Callback that receives four float values when bounds change.
 */
package unnamed;

public interface FloatRectListener {
    public void onBoundsChanged(float f, float f1, float f2, float f3);
}
