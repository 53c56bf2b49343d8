package unnamed;

/**
 * Bit of the stored permission mask that a permission sets while granted. Permissions that
 * belong together (fine and coarse location, Bluetooth scan and connect) share one bit.
 */
public enum PermissionMask {
    MASK_LOCATION(1),
    MASK_BG_LOCATION(1 << 1),
    MASK_PHONE(1 << 2),
    MASK_STORAGE(1 << 3),
    MASK_ACTIVITY_RECOGNITION(1 << 4),
    MASK_VOICE_RECORD(1 << 5),
    MASK_BLUETOOTH(1 << 6),
    MASK_NOTIFICATION(1 << 7);

    public final int value;

    PermissionMask(int value) {
        this.value = value;
    }
}
