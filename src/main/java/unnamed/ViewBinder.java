/*
 * Binds a compliance panel's root to its three item TextViews by id and fails fast. bind throws a
 * NullPointerException naming the root's resource when any item is missing, so a caller gets all
 * three views or none.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

/**
 * Binding of the included location compliance panel: the three compliance items shown from API 31.
 */
public class ViewBinder {

    public final View root;
    public final TextView complianceOne;
    public final TextView complianceTwo;
    public final TextView complianceThree;

    private ViewBinder(View root, TextView complianceOne, TextView complianceTwo, TextView complianceThree) {
        this.root = root;
        this.complianceOne = complianceOne;
        this.complianceTwo = complianceTwo;
        this.complianceThree = complianceThree;
    }

    public static ViewBinder bind(View root) {
        TextView one = root.findViewById(R.id.compliance_one);
        TextView two = root.findViewById(R.id.compliance_two);
        TextView three = root.findViewById(R.id.compliance_three);
        // Building the message calls getResourceName on the root's id, which itself throws if the
        // root has no valid resource id.
        if (one == null || two == null || three == null) {
            throw new NullPointerException("Missing compliance item in " + root.getResources().getResourceName(root.getId()));
        }
        return new ViewBinder(root, one, two, three);
    }

    public View getRoot() {
        return root;
    }
}
