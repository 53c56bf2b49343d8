/*
 * Shows a list of DriverInfo in a RecyclerView. Each row, inflated from item_participant, gets the
 * person's name and a details line built from phone and licence number. A tap passes that row's
 * person to the listener. The list passed in is kept by reference, so later changes to it show
 * only once the adapter is told.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

import java.util.List;

/** The other people of a report under review; a tap opens the person's details. */
public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.PersonHolder> {

    public interface OnParticipantClickListener {
        void onParticipantClick(DriverInfo person);
    }

    /**
     * Looks up the two text views once per created row, so binding only sets text.
     */
    static class PersonHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        PersonHolder(View view) {
            super(view);
            name = view.findViewById(R.id.participant_name);
            details = view.findViewById(R.id.participant_details);
        }
    }

    private final Context context;
    /**
     * The caller's own list, not a copy; getItemCount and onBindViewHolder read it each time.
     */
    private final List<DriverInfo> people;
    private final OnParticipantClickListener listener;

    public ParticipantsAdapter(Context context, List<DriverInfo> people, OnParticipantClickListener listener) {
        this.context = context;
        this.people = people;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PersonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PersonHolder(LayoutInflater.from(context).inflate(R.layout.item_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PersonHolder holder, int position) {
        DriverInfo person = people.get(position);
        holder.name.setText(person.getName());
        // Phone and licence are joined with a middle dot, dropping an empty part. Phone "P" with
        // no licence gives "P"; both present gives "P · L"; both missing leaves the line empty.
        String phone = person.getPhone() != null ? person.getPhone() : "";
        String license = person.getLicenseNumber() != null ? person.getLicenseNumber() : "";
        holder.details.setText(phone.isEmpty() ? license : (license.isEmpty() ? phone : phone + " · " + license));
        // A new click listener is set on every bind and captures this row's person, so a recycled
        // view reports the person it now shows. A null listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onParticipantClick(person);
        });
    }

    @Override
    public int getItemCount() {
        return people.size();
    }
}
