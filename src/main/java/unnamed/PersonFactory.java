package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Small helpers over the people of an accident report. */
public final class PersonFactory {

    private PersonFactory() {
    }

    /** Whether [person] left a voice statement. */
    public static boolean hasAudio(DriverInfo person) {
        return person != null && person.getAudioFiles() != null && !person.getAudioFiles().isEmpty();
    }

    public static boolean hasRecording(DriverInfo person) {
        return hasAudio(person);
    }

    /** The people of [participants] that belong to report [accidentId], in order. */
    public static List<DriverInfo> forAccident(List<DriverInfo> participants, String accidentId) {
        List<DriverInfo> result = new ArrayList<>();
        if (participants == null) {
            return result;
        }
        for (DriverInfo person : participants) {
            if (person != null && accidentId != null && accidentId.equals(person.getAccidentId())) {
                result.add(person);
            }
        }
        return result;
    }
}
