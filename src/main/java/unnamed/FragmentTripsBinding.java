package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

/** Binding for fragment_trips: the score header container above the history container. */
public class FragmentTripsBinding extends ViewDataBinding {

    public final FrameLayout tripsScoreContainer;
    public final FrameLayout tripsHistoryContainer;

    public FragmentTripsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        tripsScoreContainer = root.findViewById(R.id.trips_score_container);
        tripsHistoryContainer = root.findViewById(R.id.trips_history_container);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
