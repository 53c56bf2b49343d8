package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The paths the enrollment repositories request from the backend. */
public class EnrollmentPathsTest {

    @Test
    public void buildsOnePathPerItemWithSuffix() {
        List<String> paths = new ApiPathBuilder().buildPaths("enrollments", "e1", "vehicles",
                Arrays.asList("v1", "v2"), "recalls", null);
        assertEquals(Arrays.asList("enrollments/e1/vehicles/v1/recalls", "enrollments/e1/vehicles/v2/recalls"), paths);
    }

    @Test
    public void subPathWithoutItemsGivesOnePath() {
        List<String> paths = new ApiPathBuilder().buildPaths("enrollments", "e1", "drivers", null, "x", null);
        assertEquals(Arrays.asList("enrollments/e1/drivers"), paths);
    }
}
