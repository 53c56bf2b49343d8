package unnamed;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** The car step: offers the enrollment's vehicles and goes on once one is picked. */
public class YourCarPresenter extends StepPresenter<YourCarView> {

    private Disposable subscription;

    /** Delivers the cars: the ones already loaded at once, then any update. */
    public void onViewShown() {
        LiveVehiclesRepository vehicles = ServiceRegistry.INSTANCE.getVehiclesStore();
        List<VehicleData> known = vehicles.getLatestItems();
        if (known != null && hasView()) {
            view.onCarsLoaded(known);
        }
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = vehicles.getVehicles()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (hasView()) {
                        view.onCarsLoaded(list);
                    }
                }, error -> { /* the cars already shown stay */ });
    }

    public void onNextClicked() {
        if (hasView()) {
            view.showNextScreen();
        }
    }

    @Override
    public void detachView() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        super.detachView();
    }
}
