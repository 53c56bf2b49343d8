/*
 * Wraps a DataSource3 and passes each call straight to it, returning the delegate's result
 * unchanged. getInstance keeps one shared wrapper: the first call stores its delegate and later
 * arguments are ignored. The method is synchronized, so concurrent first calls still create only
 * one wrapper.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import java.util.Date;
import java.util.List;

public class SingletonDelegate implements DataSource3 {
    public final DataSource3 delegate;
    /**
     * Null until the first getInstance call, and public, so it can also be read or replaced
     * directly.
     */
    public static SingletonDelegate instance = null;

    public SingletonDelegate(DataSource3 delegate) {
        this.delegate = delegate;
    }

    /**
     * Later calls return the existing wrapper whatever delegate they pass; for example,
     * getInstance(a) followed by getInstance(b) both return the wrapper around a.
     */
    public static synchronized SingletonDelegate getInstance(
            DataSource3 delegate
    ) {
        if (instance == null) {
            instance = new SingletonDelegate(delegate);
        }
        return instance;
    }

    @Override
    public boolean contains(String driverNamespace) {
        return delegate.contains(driverNamespace);
    }

    @Override
    public MapPlaceData find(String driverGuid) {
        return delegate.find(driverGuid);
    }

    @Override
    public MapPlaceData findNearest(Location location, Date date) {
        return delegate.findNearest(location, date);
    }

    @Override
    public String resolveName(String guid, Context context) {
        return delegate.resolveName(guid, context);
    }

    @Override
    public List<MapPlaceData> getAll() {
        return delegate.getAll();
    }

    @Override
    public String resolveLabel(String guid, Context context) {
        return delegate.resolveLabel(guid, context);
    }

    @Override
    public boolean isFavorite(String guid) {
        return delegate.isFavorite(guid);
    }

    @Override
    public boolean isPinned(String id) {
        return delegate.isPinned(id);
    }

    @Override
    public boolean remove(MapPlaceData place) {
        return delegate.remove(place);
    }
}
