package unnamed;

/**
 * Server command "cid": turns the extra (continuous) location session on or off. A non-zero value
 * opens a session with no end time; zero stops and drops the running one.
 */
public class ContinuousLocationJob extends JobBase {
    public final int command;

    public ContinuousLocationJob(int id, int command) {
        super(id, 123);
        this.command = command;
    }

    @Override
    public int runJob() {
        ServiceLocator3.brandsDeviceManager.getController().setEnabled(command != 0, Long.MAX_VALUE);
        return 4;
    }
}
