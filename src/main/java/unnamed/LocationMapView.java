/*
 * The contract the place, date and time screen implements: text setters for the address, day and
 * time, pickers that open on a given Date, a map position as a LatLng, and a forwarded permission
 * result.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/** The place, date and time step of the crash kit. */
public interface LocationMapView {
    void setLocationText(String address);

    void setAddress(String address);

    void onLocationConfirmed();

    /**
     * Takes the same three arguments as the platform's permission-result callback.
     */
    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void showLocation(LatLng location);

    void showDatePicker(Date date);

    void setDayText(String value);

    void setTimeText(String value);

    void showTimePicker(Date date);

    void initViews();

    void refresh();

    void setupActionBar();
}
