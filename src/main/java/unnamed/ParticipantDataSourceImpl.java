/*
 * Keeps each accident participant as a file named after its id plus ".json", in a participants
 * folder under its accident's directory, reading and writing through CrashKitStorage. getInstance
 * lazily creates one shared instance under the class lock.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Participants of accident reports on the device: one JSON file per participant in its report's
 * directory.
 */
public class ParticipantDataSourceImpl {

    private static ParticipantDataSourceImpl instance;

    public static synchronized ParticipantDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new ParticipantDataSourceImpl();
        }
        return instance;
    }

    /**
     * Creates the folder on demand, so callers get a File even for a report with no participants
     * yet. If mkdirs fails, listFiles later returns null, which getAll turns into an empty list.
     */
    private File dir(String accidentId) {
        File dir = new File(CrashKitStorage.accidentDir(accidentId), "participants");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public List<DriverInfo> getAll(String accidentId) {
        List<DriverInfo> result = new ArrayList<>();
        File[] files = dir(accidentId).listFiles();
        if (files == null) {
            return result;
        }
        // Files that read back as null are skipped, so one unreadable file does not hide the
        // others. The order is whatever listFiles returns, which is not sorted.
        for (File file : files) {
            DriverInfo info = CrashKitStorage.read(file, DriverInfo.class);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    public boolean save(DriverInfo info) {
        // Without an id or an accident id there is no path to write to, so nothing is stored and
        // false is returned. Saving the same id again targets the same file.
        if (info.getId() == null || info.getAccidentId() == null) {
            return false;
        }
        return CrashKitStorage.write(new File(dir(info.getAccidentId()), info.getId() + ".json"), info);
    }
}
