package unnamed;

import android.content.Context;
import android.location.Location;

import java.util.Date;
import java.util.List;

/**
 * The accident store behind ServiceRegistry.getAccidentDataSource(): SingletonDelegate forwards
 * each of these calls to the store it wraps.
 */
public interface DataSource3 {
    boolean contains(String driverNamespace);

    MapPlaceData find(String driverGuid);

    MapPlaceData findNearest(Location location, Date date);

    String resolveName(String guid, Context context);

    List<MapPlaceData> getAll();

    String resolveLabel(String guid, Context context);

    boolean isFavorite(String guid);

    boolean isPinned(String id);

    boolean remove(MapPlaceData place);
}
