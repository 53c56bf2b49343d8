package unnamed;

/**
 * One runtime permission the SDK tracks: its manifest name and the mask bit it sets when granted.
 * Two items are equal when they name the same permission.
 */
public class PermissionItem {

    public final String name;
    public final PermissionMask type;

    public PermissionItem(String name, PermissionMask type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermissionItem)) return false;
        return name.equals(((PermissionItem) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
