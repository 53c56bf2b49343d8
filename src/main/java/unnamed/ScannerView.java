package unnamed;

/** The licence scan step of the crash kit. */
public interface ScannerView {
    void onViewReady();

    void onViewStopped();

    void setupActionBar();

    void showNextScreen();
}
