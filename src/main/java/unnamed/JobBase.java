package unnamed;

/**
 * A job a server command asks for (CommandWorker). id identifies the job, type its kind; runJob
 * does the work and returns the job's status code.
 */
public abstract class JobBase {
    public final int id;
    public final int type;

    public JobBase(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public abstract int runJob();
}
