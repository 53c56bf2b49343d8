/*
 * Resolves the discount card, its ChartView and the explanation text once in the constructor. The
 * DiscountViewModel is stored and returned but drives none of them, so callers set the chart and
 * the text.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.view.home.ChartView;

/**
 * Binding of fragment_round_discount: the discount card with its ring chart and explanation.
 */
public class FragmentRoundDiscountBinding extends StaticBinding {

    @NonNull public final DrivewayCardView discountCard;
    @NonNull public final ChartView chartView;
    @NonNull public final TextView explanationView;

    /**
     * Null until setViewModel runs; only the getter reads it.
     */
    @Nullable private DiscountViewModel viewModel;

    public FragmentRoundDiscountBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        discountCard = root.findViewById(R.id.round_discount_card);
        chartView = root.findViewById(R.id.round_discount_chart);
        explanationView = root.findViewById(R.id.round_discount_explanation);
    }

    @Nullable
    public DiscountViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Plain assignment: no rebind or view update follows.
     */
    public void setViewModel(@Nullable DiscountViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
