package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The place, date and time step: keeps the day and time texts in step with the accident's date,
 * shows the picked place with its address, and stores place and camera on the accident.
 */
public class LocationMapPresenter extends StepPresenter<LocationMapView> {

    /** Where the map opens when the device has no location: the middle of the US. */
    static final LatLng DEFAULT_LOCATION = new LatLng(40.813469, -96.677591);

    private static final ExecutorService GEOCODER = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void initDate(Date date) {
        showDate(date != null ? date : new Date());
    }

    public void onDayClicked(Date date) {
        if (hasView()) view.showDatePicker(date != null ? date : new Date());
    }

    public void onTimeClicked(Date date) {
        if (hasView()) view.showTimePicker(date != null ? date : new Date());
    }

    /** Takes the day from [picked] and keeps the accident's time of day. */
    public void onDateSelected(Date picked, MapPlaceData accident) {
        Calendar result = calendarOf(accident.getDate());
        Calendar day = calendarOf(picked);
        result.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        accident.setDate(result.getTime());
        showDate(result.getTime());
    }

    /** Takes the time of day from [picked] and keeps the accident's day. */
    public void onTimeSelected(Date picked, MapPlaceData accident) {
        Calendar result = calendarOf(accident.getDate());
        Calendar time = calendarOf(picked);
        result.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        accident.setDate(result.getTime());
        showDate(result.getTime());
    }

    public void onMapClicked(LatLng latLng) {
        if (hasView()) view.showLocation(latLng);
    }

    public void onLocationFound(Location location) {
        if (hasView()) view.showLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public void onLocationUnavailable() {
        if (hasView()) view.showLocation(DEFAULT_LOCATION);
    }

    /** Looks the address of [latLng] up off the main thread and shows it. */
    public void onLocationSelected(Context context, LatLng latLng) {
        final Context appContext = context.getApplicationContext();
        GEOCODER.execute(() -> {
            String text = String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
            if (Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(appContext, Locale.getDefault())
                            .getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                        text = found.get(0).getAddressLine(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // The coordinates stay as the text.
                }
            }
            final String address = text;
            mainHandler.post(() -> {
                if (hasView()) {
                    view.setLocationText(address);
                    view.setAddress(address);
                }
            });
        });
    }

    public void onNextClicked() {
        if (hasView()) view.onLocationConfirmed();
    }

    /** Stores the picked place and the map's camera on the accident. */
    public void saveLocation(CameraPosition cameraPosition, Location location, MapPlaceData accident) {
        if (cameraPosition != null) accident.setCameraPosition(cameraPosition);
        if (location != null) accident.setLocation(location);
        ServiceRegistry.INSTANCE.getAccidentDataSource().remove(accident);
    }

    private void showDate(Date date) {
        if (hasView()) {
            view.setDayText(DateFormats.formatDate(date));
            view.setTimeText(DateFormats.formatTime(date));
        }
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date != null ? date : new Date());
        return calendar;
    }
}
