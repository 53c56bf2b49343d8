/*
 * Defines a job that refreshes the shared file system manager when run and returns 4.
 */
package unnamed;

public class SimpleTaskItem extends JobBase {
    public SimpleTaskItem(int portIndex) {
        super(portIndex, 0x66);
    }

    public int runJob() {
        ServiceLocator3.fileSystemManager.refresh();
        return 4;
    }
}
