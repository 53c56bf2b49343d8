package unnamed;

import java.util.List;
import java.util.UUID;

/**
 * The people of an accident report: created by type, found by report and type, and saved as the
 * report's steps fill them in.
 */
public class ParticipantRepository {

    private static ParticipantRepository instance;

    private final ParticipantDataSourceImpl dataSource;

    private ParticipantRepository(ParticipantDataSourceImpl dataSource) {
        this.dataSource = dataSource;
    }

    public static synchronized ParticipantRepository getInstance(ParticipantDataSourceImpl dataSource) {
        if (instance == null) {
            instance = new ParticipantRepository(dataSource);
        }
        return instance;
    }

    /** A new, stored participant of [type] on report [accidentId]. */
    public DriverInfo createParticipant(String accidentId, DriverType type) {
        DriverInfo info = new DriverInfo(UUID.randomUUID().toString(), accidentId, type);
        dataSource.save(info);
        return info;
    }

    /** The first participant of [type] on the report, or null. */
    public DriverInfo getParticipant(String accidentId, DriverType type) {
        for (DriverInfo info : dataSource.getAll(accidentId)) {
            if (info.getType() == type) {
                return info;
            }
        }
        return null;
    }

    public List<DriverInfo> getParticipants(String accidentId) {
        return dataSource.getAll(accidentId);
    }

    public boolean save(DriverInfo info) {
        return dataSource.save(info);
    }

    public boolean update(DriverInfo info) {
        return dataSource.save(info);
    }
}
