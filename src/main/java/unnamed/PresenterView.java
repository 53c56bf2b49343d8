package unnamed;

/** The other driver's form in the crash kit, as its presenter drives it. */
public interface PresenterView {
    void onViewReady();

    void showProgress();

    void showErrorState();

    void showEmptyState();

    void refresh();

    void showContent();

    /** Saves the form and goes on (the form's last step). */
    void hideProgress();

    /** Asks for the photo of slot [requestCode] (1001 licence front, 1002 back, 1003 insurance, 1004 plate). */
    void requestPhoto(int requestCode);
}
