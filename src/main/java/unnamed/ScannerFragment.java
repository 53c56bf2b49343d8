/*
 * Scanner step of the crash-kit flow. The presenter is attached when the view is created and
 * detached when the view is destroyed. The fragment installs its own action bar and sends both
 * skip and next taps to the presenter's onNextClicked. showNextScreen replaces it with the
 * add-driver screen, and the back arrow uses the activity's back handling.
 */
package unnamed;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.earnix.android.drive_it.R;

public class ScannerFragment extends BaseFragment implements ScannerView {

    /**
     * Created with the fragment and kept across view recreation, and attach and detach follow the
     * view's lifecycle.
     */
    public final ScannerPresenter presenter = new ScannerPresenter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before the listeners are bound, so any tap reaches a presenter that already has
        // its view.
        presenter.attachView(this);
        setupActionBar();
        bindClickListeners(view);
    }

    public final void bindClickListeners(@NonNull final View rootView) {
        // Skip and next call the same presenter method, so skipping goes through the same path as
        // next.
        rootView.findViewById(R.id.skipText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.onNextClicked();
            }
        });
        rootView.findViewById(R.id.crash_kit_next_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.onNextClicked();
            }
        });
        rootView.findViewById(R.id.arrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                requireActivity().onBackPressed();
            }
        });
    }

    @NonNull
    public static BaseFragment newInstance() {
        return new ScannerFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scanner;
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onViewStopped() {

    }

    /**
     * The host activity must implement ActionBarHost, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void setupActionBar() {
        ((ActionBarHost) requireActivity()).setActionBarLayout(R.layout.action_bar_scanner);
    }

    /**
     * The host must be a CrashKitActivity, and the add-driver fragment is shown with its simple
     * class name as the tag.
     */
    @Override
    public void showNextScreen() {
        ((CrashKitActivity) requireActivity()).showFragment(AddDriverFragment.newInstance(), AddDriverFragment.class.getSimpleName());
    }
}
