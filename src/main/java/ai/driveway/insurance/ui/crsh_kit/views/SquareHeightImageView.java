/*
 * An image view measured as a square from its height: the height spec is passed as both specs, so
 * the width equals the height and the width spec is ignored.
 */
package ai.driveway.insurance.ui.crsh_kit.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareHeightImageView extends AppCompatImageView {

    public SquareHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(heightMeasureSpec, heightMeasureSpec);

    }

}
