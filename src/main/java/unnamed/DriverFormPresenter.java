/*
 * Turns taps on the other driver's form into calls on the attached view: each photo slot asks for
 * a photo under its own request code, and taps before attach or after detach are ignored.
 */
package unnamed;

/** The other driver's form: each photo slot asks for its photo; next saves the form. */
public class DriverFormPresenter {

    static final int FRONT_LICENSE = 1001;
    static final int BACK_LICENSE = 1002;
    static final int INSURANCE = 1003;
    static final int LICENSE_PLATE = 1004;

    private PresenterView view;

    /**
     * The view hears it is ready as soon as it is attached.
     */
    public void attach(PresenterView view) {
        this.view = view;
        view.onViewReady();
    }

    public void detach() {
        view = null;
    }

    public void onFrontLicenseClicked() {
        if (view != null) view.requestPhoto(FRONT_LICENSE);
    }

    public void onBackLicenseClicked() {
        if (view != null) view.requestPhoto(BACK_LICENSE);
    }

    public void onInsuranceClicked() {
        if (view != null) view.requestPhoto(INSURANCE);
    }

    public void onLicensePlateClicked() {
        if (view != null) view.requestPhoto(LICENSE_PLATE);
    }

    public void onNextClicked() {
        if (view != null) view.hideProgress();
    }
}
