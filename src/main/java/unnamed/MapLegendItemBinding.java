package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

/** Views of one map legend row (map_legend_item): a marker icon and its label. */
public class MapLegendItemBinding {

    private final View root;
    public final ImageView legendItemIcon;
    public final TextView legendItemLabel;

    public MapLegendItemBinding(View root) {
        this.root = root;
        legendItemIcon = root.findViewById(R.id.legend_item_icon);
        legendItemLabel = root.findViewById(R.id.legend_item_label);
    }

    public View getRoot() {
        return root;
    }

    /** Inflates a detached row; the caller sets its layout params and adds it. */
    public static MapLegendItemBinding inflate(LayoutInflater inflater) {
        return new MapLegendItemBinding(inflater.inflate(R.layout.map_legend_item, null, false));
    }
}
