/*
 * Callbacks the review screen implements so its presenter can drive it: lifecycle changes, report
 * results keyed by report id, user messages, the map position and its location text, and
 * navigation to vehicles, settings and photos.
 */
package unnamed;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** The review step of the crash kit, as GeocodePresenter drives it. */
public interface ReviewView extends Holdable {
    void onInitialize();

    void onDataChanged();

    void onClose();

    void onReport(String reportID);

    void onSubmitted(String reportID);

    void onReportUpdated(String reportID);

    void openWebsite();

    void onMessage(String message);

    void onLocationChanged(LatLng latLng, CameraPosition lastPosition);

    void setLocationText(String location);

    void navigateToVehicles();

    void navigateToSettings();

    void onPhotoCardClick();

    void onPhotoListClick();

    void setupActionBar();
}
