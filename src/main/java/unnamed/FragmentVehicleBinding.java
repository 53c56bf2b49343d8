/*
 * Builds the vehicle card on ItemCarBinding's views and makes a tap on the card report the stored
 * vehicle id to the stored listener. Both values are plain fields set by the overridden setters.
 * Binding variables are not used, so setVariable refuses everything.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for fragment_vehicle: a tap on the card reports the vehicle id to the listener. */
public class FragmentVehicleBinding extends ItemCarBinding {

    public FragmentVehicleBinding(DataBindingComponent bindingComponent, View root) {
        // The localFieldCount of 0 leaves no observable fields to track, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0, root.findViewById(R.id.vehicle_card), root.findViewById(R.id.vehicle_image),
                root.findViewById(R.id.vehicle_name), root.findViewById(R.id.action_icon));
        // The listener and id are read into locals at tap time; a tap before both are set does
        // nothing.
        vehicleCard.setOnClickListener(v -> {
            CarViewHolder.ItemListener listener = mListener;
            String id = mVehicleId;
            if (listener != null && id != null) {
                listener.onItemSelected(id);
            }
        });
        root.setTag(null);
        // Associates this binding with its root view so that the data binding library can find it
        // from the view.
        setRootTag(root);
    }

    @Override
    public void setVehicleId(String vehicleId) {
        // No rebind is requested: the id is only read by the click listener.
        mVehicleId = vehicleId;
    }

    @Override
    public void setListener(CarViewHolder.ItemListener listener) {
        mListener = listener;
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
        // Always false: the id and listener are set through their setters, not as binding
        // variables.
        return false;
    }
}
