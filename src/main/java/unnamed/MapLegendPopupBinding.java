/*
 * Finds each view by id once in the constructor and keeps it in a final field. The nested
 * driving-modes list gets its own binding built from its container view. No listeners or data are
 * set here; MapOverlayBinding wires the two bars to its view model.
 */
package unnamed;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.view.map.LegendLineView;

/**
 * Binding for map_legend_popup: the collapsible panel under the trip map with the route legend
 * (speed level lines, marker rows) and the trip type list.
 */
public class MapLegendPopupBinding extends StaticBinding {

    /**
     * Clicking this bar reports its id to the view model through MapOverlayBinding.
     */
    public final LinearLayout legendBarView;
    public final ImageView tripTypeIcon;
    public final TextView dateTextLegend;
    public final TextView tripTypeHint;
    public final TextView legendSummary;
    public final ImageView arrowIcon;
    /**
     * Clicking this second bar reports its own id the same way.
     */
    public final TextView transportationModeBarView;
    public final LinearLayout legendContentWrapperLayout;
    /**
     * The four speed-level legend lines, matching the four speed colors of the trip map.
     */
    public final LegendLineView legendLineA;
    public final LegendLineView legendLineB;
    public final LegendLineView legendLineC;
    public final LegendLineView legendLineD;
    /**
     * Shown in place of the legend content when there is nothing to list.
     */
    public final TextView legendEmptyView;
    public final GridLayout glWrapper;
    public final LinearLayout transportationModesWrapper;
    /**
     * A nested binding, so its views are reached through it rather than through this class.
     */
    public final DrivingModeListviewBinding drivingModesList;

    public MapLegendPopupBinding(DataBindingComponent bindingComponent, View root) {
        // The superclass gets the component and root before any lookup runs.
        super(bindingComponent, root);
        legendBarView = root.findViewById(R.id.legend_bar_view);
        tripTypeIcon = root.findViewById(R.id.trip_type_icon);
        dateTextLegend = root.findViewById(R.id.date_text_legend);
        tripTypeHint = root.findViewById(R.id.trip_type_hint);
        legendSummary = root.findViewById(R.id.legend_summary);
        arrowIcon = root.findViewById(R.id.arrow_icon);
        transportationModeBarView = root.findViewById(R.id.transportation_mode_bar_view);
        legendContentWrapperLayout = root.findViewById(R.id.legend_content_wrapper_layout);
        legendLineA = root.findViewById(R.id.legend_line_a);
        legendLineB = root.findViewById(R.id.legend_line_b);
        legendLineC = root.findViewById(R.id.legend_line_c);
        legendLineD = root.findViewById(R.id.legend_line_d);
        legendEmptyView = root.findViewById(R.id.legend_empty_view);
        glWrapper = root.findViewById(R.id.gl_wrapper);
        transportationModesWrapper = root.findViewById(R.id.transportation_modes_wrapper);
        // Wraps the included list view, not the root, so its lookups search only inside that list.
        drivingModesList = new DrivingModeListviewBinding(root.findViewById(R.id.driving_modes_list));
        // Clears any tag on the root once all lookups are done.
        root.setTag(null);
    }
}
