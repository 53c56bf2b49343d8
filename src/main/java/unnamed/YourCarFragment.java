/*
 * Car-selection step of the crash-kit flow. On view creation it attaches the presenter, finds the
 * recycler and next button, sets the action bar and listeners, and then calls
 * presenter.onViewShown. When cars arrive it builds an adapter and preselects the vehicle already
 * stored on the activity's accident. Next stays disabled until a car is selected. Moving on saves
 * the selection to the accident, then either goes back or opens audio recording, depending on
 * finishOnBack.
 */
package unnamed;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

import java.util.List;

public class YourCarFragment extends BaseFragment implements YourCarView {

    public final YourCarPresenter presenter = new YourCarPresenter();

    public RecyclerView carsRecycler;
    public CarsAdapter carsAdapter;
    public Button nextButton;
    /**
     * Set by newInstance, and decides whether moving on returns to the previous screen or
     * continues to recording.
     */
    public boolean finishOnBack;

    public static BaseFragment newInstance(boolean finishOnBack) {
        BaseFragment fragment = new YourCarFragment();
        ((YourCarFragment) fragment).setFinishOnBack(finishOnBack);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_your_car;
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onViewStopped() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        // initViews must run before presenter.onViewShown, otherwise cars delivered during that
        // call would find carsRecycler null and the list would not be built.
        initViews(view);
        setupActionBar();
        bindClickListeners(view);
        presenter.onViewShown();
    }

    @Override
    public void showNextScreen() {
        // With no adapter yet, meaning cars never loaded, the accident's selected vehicle is left
        // unchanged.
        if (carsAdapter != null) {
            ((CrashKitActivity) requireActivity()).getAccident().setSelectedVehicle(carsAdapter.getSelectedCar());
        }
        // When true, the screen returns to the previous one after saving. When false, it opens the
        // recording screen for the accident's info, with false as the second argument.
        if (finishOnBack) {
            requireActivity().onBackPressed();
        } else {
            ((CrashKitActivity) requireActivity()).showFragment(
                    RecordAudioFragment.newInstance(((CrashKitActivity) requireActivity()).getAccident().getAccidentInfo(), false),
                    RecordAudioFragment.class.getSimpleName());
        }
    }

    @Override
    public void setupActionBar() {
        ((ActionBarHost) requireActivity()).setActionBarLayout(R.layout.action_bar_your_car);
    }

    public final void initViews(@NonNull final View rootView) {
        carsRecycler = rootView.findViewById(R.id.cars_recycler);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        carsRecycler.setHasFixedSize(true);
        carsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        nextButton = rootView.findViewById(R.id.crash_kit_next_button_label);
    }

    public final void bindClickListeners(@NonNull final View rootView) {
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

    @Override
    public void onCarsLoaded(final List<VehicleData> carList) {
        // A result that arrives before initViews has set the recycler is ignored.
        if (carsRecycler != null) {
            carsAdapter = new CarsAdapter(carList, new CarsAdapter.Listener() {
                @Override
                public void onSelectionChanged() {
                    // Any selection change enables next, and only the no-selection check below
                    // ever disables it.
                    nextButton.setEnabled(true);
                }
            });
            carsRecycler.setAdapter(carsAdapter);
            VehicleData currentVehicle = ((CrashKitActivity) requireActivity()).getAccident().getSelectedVehicle();
            // Preselects the vehicle saved on the accident, and if the adapter still reports no
            // selection afterwards, next stays disabled until the user picks a car.
            carsAdapter.setSelectedCar(currentVehicle);
            if (carsAdapter.getSelectedCar() == null) {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * @param finishOnBack If true, going on from this screen just returns to the previous one.
     *                     If false, the flow continues with the next screen.
     */
    public final void setFinishOnBack(final boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }
}
