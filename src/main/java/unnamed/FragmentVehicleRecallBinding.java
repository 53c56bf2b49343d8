/*
 * Looks up the five views of one recall item: three texts, the details wrapper and the done
 * checkbox. It declares no variable and attaches no listener, so callers set the texts and handle
 * the checkbox.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.earnix.android.drive_it.R;

/** Binding for fragment_vehicle_recall: one recall, its texts and its done box. */
public class FragmentVehicleRecallBinding extends StaticBinding {

    public final TextView recallComponent;
    public final TextView recallSummary;
    public final TextView recallRemedy;
    public final LinearLayout recallDetailsWrapper;
    public final CheckBox recallMarkAsDone;

    public FragmentVehicleRecallBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        recallComponent = root.findViewById(R.id.recall_component);
        recallSummary = root.findViewById(R.id.recall_summary);
        recallRemedy = root.findViewById(R.id.recall_remedy);
        recallDetailsWrapper = root.findViewById(R.id.recall_details_wrapper);
        recallMarkAsDone = root.findViewById(R.id.recall_mark_as_done);
        // Clears the layout tag that the data binding layout leaves on the root view.
        root.setTag(null);
    }
}
