package unnamed;

public class SimpleTaskItem extends TaskItem {
    public SimpleTaskItem(int portIndex) {
        super(portIndex, 0x66);
    }

    public int getTypeCode() {
        // Each call refreshes the file system manager before returning the fixed code 4.
        ipc.fileSystemManager.refresh();
        return 4;
    }
}
