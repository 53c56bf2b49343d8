/*
 * Data-binding base holding direct references to a car-list screen's views: a button, list, image,
 * three text views, a guideline and three dividers. The constructor passes component, root and
 * local field count to ViewDataBinding and stores each view as given, without lookup or checks.
 */
package unnamed;

import ai.driveway.insurance.utils.UnderlinedText;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ContentBinding2 extends ViewDataBinding {
    /**
     * The fields are public and final, so callers reach the views directly instead of calling
     * findViewById.
     */
    public final Button nextButton;
    public final ListView carsList;
    public final ImageView carImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final UnderlinedText linkText;
    public final Guideline guideline;
    public final View headerDivider;
    public final View footerDivider;
    public final View bottomDivider;

    public ContentBinding2(final Object component, final View root, final int localFieldCount,
            final Button nextButton, final ListView carsList, final ImageView carImage,
            final TextView titleText, final TextView subtitleText,
            final UnderlinedText linkText, final Guideline guideline, final View headerDivider,
            final View footerDivider, final View bottomDivider) {
        super(component, root, localFieldCount);
        this.nextButton = nextButton;
        this.carsList = carsList;
        this.carImage = carImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.linkText = linkText;
        this.guideline = guideline;
        this.headerDivider = headerDivider;
        this.footerDivider = footerDivider;
        this.bottomDivider = bottomDivider;
    }
}
