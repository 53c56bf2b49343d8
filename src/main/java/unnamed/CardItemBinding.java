/*
 * Data-binding holder for a card item layout, exposing the card view, seven text views, a divider,
 * a footer container and a selection check box as final fields set once by the constructor.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ViewDataBinding;

public abstract class CardItemBinding extends ViewDataBinding {
    public final TextView actionText;
    public final DrivewayCardView cardView;
    public final View divider;
    public final TextView footerText;
    public final LinearLayout footerContainer;
    public final TextView detailText;
    public final TextView priceText;
    public final AppCompatCheckBox selectionBox;
    public final TextView statusText;
    public final TextView subtitleText;
    public final TextView titleText;

    /**
     * The seven TextView parameters map in order to titleText, subtitleText, priceText,
     * detailText, statusText, actionText and footerText, and view2 is the divider, so swapping
     * arguments binds the wrong views without any error.
     */
    public CardItemBinding(Object obj, View view, int i, DrivewayCardView drivewayCardView, TextView textView, TextView textView2, TextView textView3, TextView textView4, View view2, TextView textView5, TextView textView6, LinearLayout linearLayout, AppCompatCheckBox appCompatCheckBox, TextView textView7) {
        super(obj, view, i);
        this.cardView = drivewayCardView;
        this.titleText = textView;
        this.subtitleText = textView2;
        this.priceText = textView3;
        this.detailText = textView4;
        this.divider = view2;
        this.statusText = textView5;
        this.actionText = textView6;
        this.footerContainer = linearLayout;
        this.selectionBox = appCompatCheckBox;
        this.footerText = textView7;
    }
}
