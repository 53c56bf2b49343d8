package unnamed;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

/** Views of the included driving_mode_listview: the trip type list and its help link. */
public class DrivingModeListviewBinding {

    public final View root;
    public final ListView drivingModeListview;
    public final TextView helpLink;
    public final View helpAnchor;

    public DrivingModeListviewBinding(View root) {
        this.root = root;
        drivingModeListview = root.findViewById(R.id.driving_mode_listview);
        helpLink = root.findViewById(R.id.help_link);
        helpAnchor = root.findViewById(R.id.help_anchor);
    }
}
