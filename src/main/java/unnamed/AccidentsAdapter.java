/*
 * Binds the saved accident reports to list rows, one row per MapPlaceData in the list that the
 * constructor keeps. Each row shows the date and time, the coordinates or an unknown-place string,
 * and a sent or draft label read from storage through AccidentDataSourceImpl. A tap goes to the
 * listener that is set at that moment, if any.
 */
package unnamed;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

import java.util.List;
import java.util.Locale;

/** The saved accident reports: date and time, place, and whether the report was sent. */
public class AccidentsAdapter extends RecyclerView.Adapter<AccidentsAdapter.AccidentHolder> {

    public interface OnAccidentClickListener {
        void onAccidentClick(MapPlaceData accident);
    }

    static class AccidentHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView place;
        final TextView state;

        AccidentHolder(View view) {
            super(view);
            date = view.findViewById(R.id.accident_date);
            place = view.findViewById(R.id.accident_place);
            state = view.findViewById(R.id.accident_state);
        }
    }

    private final List<MapPlaceData> accidents;
    private OnAccidentClickListener listener;

    public AccidentsAdapter(List<MapPlaceData> accidents) {
        this.accidents = accidents;
    }

    public void setOnAccidentClickListener(OnAccidentClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AccidentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccidentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accident, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccidentHolder holder, int position) {
        MapPlaceData accident = accidents.get(position);
        holder.date.setText(DateFormats.formatDate(accident.getDate()) + " " + DateFormats.formatTime(accident.getDate()));
        Location location = accident.getLocation();
        holder.place.setText(location != null
                ? String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude())
                : holder.itemView.getContext().getString(R.string.accident_item_unknown_place));
        // The record is read from storage on every bind, so the label follows the latest
        // markSubmitted or updateReport even for items loaded earlier.
        boolean sent = AccidentDataSourceImpl.getInstance().isSubmitted(accident.getId());
        holder.state.setText(sent ? R.string.accident_item_submitted_label : R.string.accident_item_draft_label);
        // The listener field is read when the row is clicked, not when it is bound, so a listener
        // set after binding still gets the click.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onAccidentClick(accident);
        });
    }

    @Override
    public int getItemCount() {
        return accidents.size();
    }
}
