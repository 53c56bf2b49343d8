package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import com.earnix.android.drive_it.R;

/**
 * The first step of a new accident report: what the report collects, and the button that starts
 * it with the place, date and time of the accident.
 */
public class StartFragment extends BaseFragment {

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crash_kit_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackScreen("accident_start", "crash_kit");
        view.findViewById(R.id.crash_kit_start_button).setOnClickListener(v -> {
            CrashKitActivity host = (CrashKitActivity) requireActivity();
            host.showFragment(LocationMapFragment.newInstance(false), LocationMapFragment.class.getSimpleName());
        });
    }
}
