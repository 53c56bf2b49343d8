/*
 * Shows the last crash-kit screen, with its text chosen by the submitted flag that newInstance
 * puts in the arguments; both done and back finish the hosting activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.earnix.android.drive_it.R;

/**
 * The last step: the report is saved (and submitted when [submitted] is true); done closes the
 * crash kit.
 */
public class ConfirmFragment extends BaseFragment {

    private static final String ARG_SUBMITTED = "submitted";

    /**
     * The flag travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static ConfirmFragment newInstance(boolean submitted) {
        ConfirmFragment fragment = new ConfirmFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SUBMITTED, submitted);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crash_kit_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing key give false, which shows the saved text.
        boolean submitted = getArguments() != null && getArguments().getBoolean(ARG_SUBMITTED, false);
        trackScreen("accident_confirm", "crash_kit");
        ((TextView) view.findViewById(R.id.crash_kit_confirm_text)).setText(
                submitted ? R.string.crash_kit_confirm_submitted_text : R.string.crash_kit_confirm_saved_text);
        // Finishing the hosting activity leaves every screen it shows, not only this fragment.
        view.findViewById(R.id.crash_kit_confirm_done_button).setOnClickListener(v -> requireActivity().finish());
    }

    @Override
    public boolean onBackPressed() {
        // The report is already stored; back leaves the crash kit like done.
        requireActivity().finish();
        return false;
    }
}
