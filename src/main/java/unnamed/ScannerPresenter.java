package unnamed;

/** The licence scan step: skipping or going on both lead to the other driver's form. */
public class ScannerPresenter extends StepPresenter<ScannerView> {

    public void onNextClicked() {
        if (hasView()) {
            view.showNextScreen();
        }
    }
}
