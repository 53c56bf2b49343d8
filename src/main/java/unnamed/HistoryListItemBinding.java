/*
 * Gives one trip row of the history direct fields for its thirteen views: the time text, the start
 * and end addresses, the vehicle and notes texts, the valid, left and right indicators, the score
 * kind dot, the transport and role icons with the role layout, and the mini chart.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.view.DotView;
import com.pririvia.bestdriver.ui.view.MiniChartView;

/** Binding for history_list_item: one trip row of the history. */
public class HistoryListItemBinding extends StaticBinding {

    public final TextView timeText;
    public final TextView startAddressText;
    public final TextView endAddressText;
    public final TextView vehicleText;
    public final TextView notesText;
    public final View validIndicator;
    public final View leftIndicator;
    public final View rightIndicator;
    public final DotView scoreKindView;
    public final ImageView transportIcon;
    public final ImageView roleIcon;
    public final LinearLayout roleLayout;
    public final MiniChartView miniChart;

    /**
     * Each view is looked up once here, so code holding the binding reaches it as a field without
     * searching the tree again. Nothing checks these lookups, so a view absent from the inflated
     * layout leaves its field null.
     */
    public HistoryListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        timeText = root.findViewById(R.id.time_text);
        startAddressText = root.findViewById(R.id.start_address_text);
        endAddressText = root.findViewById(R.id.end_address_text);
        vehicleText = root.findViewById(R.id.vehicle_text);
        notesText = root.findViewById(R.id.notes_text);
        validIndicator = root.findViewById(R.id.valid_indicator);
        leftIndicator = root.findViewById(R.id.left_indicator);
        rightIndicator = root.findViewById(R.id.right_indicator);
        scoreKindView = root.findViewById(R.id.score_kind_view);
        transportIcon = root.findViewById(R.id.transport_icon);
        roleIcon = root.findViewById(R.id.role_icon);
        roleLayout = root.findViewById(R.id.role_layout);
        miniChart = root.findViewById(R.id.mini_chart);
        root.setTag(null);
    }
}
