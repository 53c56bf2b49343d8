package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import com.earnix.android.drive_it.R;

/**
 * After the user's own statement: add the other driver (then their details), a passenger or a
 * witness (then their statement), or go on to the review.
 */
public class AddPeopleFragment extends BaseFragment {

    public static AddPeopleFragment newInstance() {
        return new AddPeopleFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crash_kit_add_people, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackScreen("accident_add_people", "crash_kit");
        view.findViewById(R.id.add_people_driver_button).setOnClickListener(v -> host().showDriverDetails());
        view.findViewById(R.id.add_people_passenger_button).setOnClickListener(v -> addStatement(DriverType.PASSENGER));
        view.findViewById(R.id.add_people_witness_button).setOnClickListener(v -> addStatement(DriverType.WITNESS));
        view.findViewById(R.id.add_people_done_button).setOnClickListener(v -> host().showOverview());
    }

    private CrashKitActivity host() {
        return (CrashKitActivity) requireActivity();
    }

    /** A new participant of [type] on this accident, then their voice statement. */
    private void addStatement(DriverType type) {
        CrashKitActivity host = host();
        DriverInfo participant = ServiceRegistry.INSTANCE.getParticipantRepository()
                .createParticipant(host.getAccident().getId(), type);
        host.showFragment(RecordAudioFragment.newInstance(participant, false), RecordAudioFragment.class.getSimpleName());
    }
}
