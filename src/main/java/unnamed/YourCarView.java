package unnamed;

import java.util.List;

/** The "which car were you driving" step of the crash kit. */
public interface YourCarView {
    void onViewReady();

    void onViewStopped();

    void setupActionBar();

    void showNextScreen();

    void onCarsLoaded(List<VehicleData> cars);
}
