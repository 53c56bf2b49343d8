/*
 * Stores each accident report in its own directory under CrashKitStorage.root(), with the report
 * fields in accident.json and the participants saved through ParticipantDataSourceImpl. save
 * flattens a MapPlaceData into a Record, and toPlace rebuilds one, splitting the participants back
 * into the own one and the others by the stored id. updateRecord reads the record, changes only
 * the flags it is given and writes it back. The DataSource3 overrides only forward to the named
 * methods, and one shared instance is reached through getInstance.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Accident reports kept on the device, one directory each: the report record, its participants
 * (ParticipantDataSourceImpl), photos and audio. Reports are found by id, listed newest first,
 * and marked when they were sent.
 */
public class AccidentDataSourceImpl implements DataSource3 {

    /**
     * Created lazily in getInstance; because that method is synchronized, two threads cannot
     * create separate instances.
     */
    private static AccidentDataSourceImpl instance;

    public static synchronized AccidentDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new AccidentDataSourceImpl();
        }
        return instance;
    }

    /** What is stored of a report; the participants live in their own files. */
    static class Record {
        String id;
        long date;
        /**
         * Location and camera are stored as a flag plus plain numbers. When the flag is false,
         * toPlace ignores the numbers.
         */
        boolean hasLocation;
        double latitude;
        double longitude;
        boolean hasCamera;
        double cameraLatitude;
        double cameraLongitude;
        float cameraZoom;
        VehicleData vehicle;
        String ownParticipantId;
        ArrayList<String> images;
        /**
         * These two flags are changed only by updateRecord. A new Record starts with both false.
         */
        boolean reportAdded;
        boolean submitted;
    }

    private File recordFile(String id) {
        return new File(CrashKitStorage.accidentDir(id), "accident.json");
    }

    /**
     * Returns null for a null id, or when no record could be read for that id.
     */
    public MapPlaceData findById(String id) {
        if (id == null) {
            return null;
        }
        Record record = CrashKitStorage.read(recordFile(id), Record.class);
        return record == null ? null : toPlace(record);
    }

    /** A new report at [location] (may be null) and [date], stored right away. */
    public MapPlaceData create(Location location, Date date) {
        // A random UUID becomes the report id. getAll and delete treat each directory name under
        // root as a report id.
        MapPlaceData place = new MapPlaceData.Builder()
                .setId(UUID.randomUUID().toString())
                .setDate(date)
                .setLocation(location)
                .build();
        save(place);
        return place;
    }

    @Override
    public List<MapPlaceData> getAll() {
        List<MapPlaceData> result = new ArrayList<>();
        // listFiles returns null when root is missing or unreadable, and the check then yields an
        // empty list. Directories without a readable record make findById return null and are
        // skipped.
        File[] dirs = CrashKitStorage.root().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                MapPlaceData place = findById(dir.getName());
                if (place != null) {
                    result.add(place);
                }
            }
        }
        // Comparing b to a sorts the list newest first; for dates 1000 and 2000, the 2000 report
        // comes first. A report with no date counts as 0 and goes last.
        result.sort((a, b) -> Long.compare(time(b), time(a)));
        return result;
    }

    public String getPhotoDirectory(String accidentId, Context context) {
        // Creates the photos subdirectory on first use and returns its absolute path.
        return subDir(accidentId, "photos");
    }

    public String getAudioDirectory(String accidentId, Context context) {
        return subDir(accidentId, "audio");
    }

    public boolean save(MapPlaceData place) {
        // The stored record is read first so that reportAdded and submitted, which save never
        // sets, keep their stored values.
        Record record = CrashKitStorage.read(recordFile(place.getId()), Record.class);
        if (record == null) {
            record = new Record();
        }
        record.id = place.getId();
        // A null date is stored as 0, which toPlace later turns into new Date(0), the epoch,
        // rather than null.
        record.date = place.getDate() != null ? place.getDate().getTime() : 0;
        Location location = place.getLocation();
        record.hasLocation = location != null;
        // When the location is now null, the old coordinates stay in the file, but hasLocation
        // being false makes toPlace skip them.
        if (location != null) {
            record.latitude = location.getLatitude();
            record.longitude = location.getLongitude();
        }
        CameraPosition camera = place.getCameraPosition();
        record.hasCamera = camera != null;
        if (camera != null) {
            record.cameraLatitude = camera.target.latitude;
            record.cameraLongitude = camera.target.longitude;
            record.cameraZoom = camera.zoom;
        }
        record.vehicle = place.getMapSettings();
        DriverInfo own = place.getMarkerInfo();
        // Only the own participant's id is kept in the record, and the participant itself is saved
        // through ParticipantDataSourceImpl. With no own participant, ownParticipantId keeps the
        // stored value.
        if (own != null) {
            record.ownParticipantId = own.getId();
            ParticipantDataSourceImpl.getInstance().save(own);
        }
        record.images = place.getLabels();
        return CrashKitStorage.write(recordFile(place.getId()), record);
    }

    /** Marks that a report was made from accident [reportId]. */
    public boolean addReport(String reportId) {
        // Passing true and null sets reportAdded and leaves submitted as stored.
        return updateRecord(reportId, true, null);
    }

    /** Marks accident [reportId] as sent. */
    public boolean markSubmitted(String reportId) {
        return updateRecord(reportId, null, true);
    }

    /** A sent report was changed again: it has to be sent again. */
    public boolean updateReport(String reportId) {
        // Sets reportAdded and clears submitted, so isSubmitted reports false until markSubmitted
        // runs again.
        return updateRecord(reportId, true, false);
    }

    /** Removes report [accidentId] with its participants, photos and audio. */
    public boolean delete(String accidentId) {
        if (accidentId == null) {
            return false;
        }
        // The result is that of deleting the top directory, because the results for its children
        // are ignored.
        return deleteTree(new File(CrashKitStorage.root(), accidentId));
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. On a plain
     * file, listFiles returns null and the file is deleted directly.
     */
    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    public boolean isSubmitted(String reportId) {
        Record record = CrashKitStorage.read(recordFile(reportId), Record.class);
        // A missing or unreadable record counts as not submitted.
        return record != null && record.submitted;
    }

    /**
     * A null Boolean means that flag stays unchanged. When no record exists, the method returns
     * false without writing, so these calls never create a report.
     */
    private boolean updateRecord(String id, Boolean reportAdded, Boolean submitted) {
        Record record = CrashKitStorage.read(recordFile(id), Record.class);
        if (record == null) {
            return false;
        }
        if (reportAdded != null) record.reportAdded = reportAdded;
        if (submitted != null) record.submitted = submitted;
        return CrashKitStorage.write(recordFile(id), record);
    }

    private MapPlaceData toPlace(Record record) {
        Location location = null;
        if (record.hasLocation) {
            // Only the two coordinates are restored onto a Location with a fixed provider name;
            // accuracy, time and the other Location fields stay at their defaults.
            location = new Location("crash_kit");
            location.setLatitude(record.latitude);
            location.setLongitude(record.longitude);
        }
        CameraPosition camera = record.hasCamera
                ? CameraPosition.fromLatLngZoom(new LatLng(record.cameraLatitude, record.cameraLongitude), record.cameraZoom)
                : null;
        List<DriverInfo> participants = ParticipantDataSourceImpl.getInstance().getAll(record.id);
        DriverInfo own = null;
        ArrayList<DriverInfo> others = new ArrayList<>();
        for (DriverInfo info : participants) {
            // A participant whose id equals ownParticipantId becomes the own one, and every other
            // participant, including those with a null id, goes to others. When ownParticipantId
            // is null, nothing matches, because equals(null) is false.
            if (info.getId() != null && info.getId().equals(record.ownParticipantId)) {
                own = info;
            } else {
                others.add(info);
            }
        }
        return new MapPlaceData(record.id, new Date(record.date), location, camera, null, record.vehicle, own, others,
                record.images != null ? record.images : new ArrayList<>());
    }

    private static long time(MapPlaceData place) {
        return place.getDate() != null ? place.getDate().getTime() : 0;
    }

    private static String subDir(String accidentId, String name) {
        // Returns the subdirectory's absolute path, creating it and any missing parents when it
        // does not exist.
        File dir = new File(CrashKitStorage.accidentDir(accidentId), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // DataSource3 (the interface SingletonDelegate forwards) names these operations differently;
    // each maps onto the method above that does the work.

    /** DataSource3 name of addReport. */
    @Override
    public boolean contains(String reportId) {
        return addReport(reportId);
    }

    /** DataSource3 name of findById. */
    @Override
    public MapPlaceData find(String id) {
        return findById(id);
    }

    /** DataSource3 name of create: a new report at [location] (may be null) and [date]. */
    @Override
    public MapPlaceData findNearest(Location location, Date date) {
        return create(location, date);
    }

    /** DataSource3 name of getPhotoDirectory. */
    @Override
    public String resolveName(String accidentId, Context context) {
        return getPhotoDirectory(accidentId, context);
    }

    /** DataSource3 name of getAudioDirectory. */
    @Override
    public String resolveLabel(String accidentId, Context context) {
        return getAudioDirectory(accidentId, context);
    }

    /** DataSource3 name of markSubmitted. */
    @Override
    public boolean isFavorite(String reportId) {
        return markSubmitted(reportId);
    }

    /** DataSource3 name of updateReport. */
    @Override
    public boolean isPinned(String reportId) {
        return updateReport(reportId);
    }

    /** DataSource3 name of save. */
    @Override
    public boolean remove(MapPlaceData place) {
        return save(place);
    }
}
