/*
 * Shows a fixed list of VehicleData and tracks one selected index. Each row shows the display
 * name, or the licence plate when the name is null, plus a radio mark. Tapping a row or its radio
 * moves the selection, redraws every row and notifies the listener. setSelectedCar sets the
 * selection by id and does not notify.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

import java.util.List;

/** The enrollment's cars with one selectable; the listener hears every change of selection. */
public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.CarHolder> {

    public interface Listener {
        void onSelectionChanged();
    }

    static class CarHolder extends RecyclerView.ViewHolder {
        final RadioButton selected;
        final TextView name;

        CarHolder(View view) {
            super(view);
            selected = view.findViewById(R.id.car_selected);
            name = view.findViewById(R.id.car_name);
        }
    }

    private final List<VehicleData> cars;
    private final Listener listener;
    /**
     * NO_POSITION (-1) means nothing is selected, and getSelectedCar then returns null.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;

    public CarsAdapter(List<VehicleData> cars, Listener listener) {
        this.cars = cars;
        this.listener = listener;
    }

    public VehicleData getSelectedCar() {
        // The range check also returns null for an index beyond the current list size.
        return selectedIndex >= 0 && selectedIndex < cars.size() ? cars.get(selectedIndex) : null;
    }

    /** Selects the car with the same id as [car]; null or an unknown car selects none. */
    public void setSelectedCar(VehicleData car) {
        selectedIndex = RecyclerView.NO_POSITION;
        if (car != null) {
            for (int i = 0; i < cars.size(); i++) {
                // Matches by id with equals, so each listed car needs a non-null id here.
                if (cars.get(i).getId().equals(car.getId())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // A full refresh redraws both the old and the new selected row. The listener is not told
        // about this change.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crash_kit_car, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CarHolder holder, int position) {
        VehicleData car = cars.get(position);
        String name = car.getDisplayName();
        holder.name.setText(name != null ? name : car.getLicensePlate());
        holder.selected.setChecked(position == selectedIndex);
        // The same listener goes on the row and on its radio, so tapping either one selects the
        // row.
        View.OnClickListener select = v -> {
            // Reads the holder's position at click time, because the position bound earlier may be
            // stale. The value is NO_POSITION while the holder is not bound to a current item.
            int pos = holder.getBindingAdapterPosition();
            // Tapping the row that is already selected changes nothing and does not call the
            // listener.
            if (pos == RecyclerView.NO_POSITION || pos == selectedIndex) return;
            selectedIndex = pos;
            notifyDataSetChanged();
            // The listener may be null, and then a change of selection is only shown in the list.
            if (listener != null) listener.onSelectionChanged();
        };
        holder.itemView.setOnClickListener(select);
        holder.selected.setOnClickListener(select);
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }
}
