/*
 * Finds the header and bottom-panel views once and nests a MapLegendPopupBinding for the legend.
 * setViewModel is the only place where listeners are attached or removed: one for the business
 * checkbox and one for each of the two legend bars. setVariable routes any MapViewModel into it,
 * whatever the variable id.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding for map_overlay: the trip map with its header (title, date) and the bottom panel
 * (business trip switch, progress, legend). Setting the view model wires the switch and the two
 * legend bars to it.
 */
public class MapOverlayBinding extends StaticBinding {

    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView titleText;
    public final TextView dateText;
    public final TextView featureBadge;
    public final LinearLayout mapOverlay;
    public final CheckBox overlayCheckBox;
    public final ProgressBar progressBar;
    /**
     * Built from the included popup's view; setViewModel reaches into it to wire its two bars.
     */
    public final MapLegendPopupBinding mapLegendPopupLayout;

    /**
     * Null until setViewModel is called, and null again after it is cleared.
     */
    private MapViewModel mViewModel;

    public MapOverlayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        leftIcon = root.findViewById(R.id.left_icon);
        rightIcon = root.findViewById(R.id.right_icon);
        titleText = root.findViewById(R.id.title_text);
        dateText = root.findViewById(R.id.date_text);
        featureBadge = root.findViewById(R.id.feature_badge);
        mapOverlay = root.findViewById(R.id.map_overlay);
        overlayCheckBox = root.findViewById(R.id.overlay_check_box);
        progressBar = root.findViewById(R.id.progress_bar);
        // The nested binding gets the same binding component as this one.
        mapLegendPopupLayout = new MapLegendPopupBinding(bindingComponent, root.findViewById(R.id.map_legend_popup_layout));
        root.setTag(null);
    }

    public MapViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(MapViewModel viewModel) {
        mViewModel = viewModel;
        // A null view model removes all three listeners, so the old model gets no more events.
        if (viewModel == null) {
            overlayCheckBox.setOnCheckedChangeListener(null);
            mapLegendPopupLayout.legendBarView.setOnClickListener(null);
            mapLegendPopupLayout.transportationModeBarView.setOnClickListener(null);
            return;
        }
        // The method reference must accept the checkbox and its new checked state.
        overlayCheckBox.setOnCheckedChangeListener(viewModel::onBusinessSwitchChanged);
        // Each bar reports its own id; the fragment opens the matching part of the legend.
        mapLegendPopupLayout.legendBarView.setOnClickListener(
                v -> viewModel.onTripTypeSelected(R.id.legend_bar_view));
        mapLegendPopupLayout.transportationModeBarView.setOnClickListener(
                v -> viewModel.onTripTypeSelected(R.id.transportation_mode_bar_view));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variable id is not checked; any MapViewModel is accepted.
        if (variable instanceof MapViewModel) {
            setViewModel((MapViewModel) variable);
            return true;
        }
        // Any other value is rejected with false and the current view model is kept.
        return false;
    }
}
