package unnamed

/**
 * One device-health issue shown on the home alerts card. Lower [IssueType.value] is more severe
 * and is shown first.
 */
class Alert(val type: IssueType) {

    enum class IssueType(val value: Int) {
        LOCATION_DISABLED(0),
        MANDATORY_PERMISSION(1),
        OS_VERSION_NOT_SUPPORTED(2),
        AIRPLANE_MODE(3),
        AUTO_RESET_PERMISSION(4),
        BATTERY_OPTIMIZATION_MODE(5),
        POWER_SAVE_MODE(6),
        BACK_GROUND_DATA_RESTRICTION(7),
        MOBILE_DATA_DISABLED(8),
        BT_DISABLED(9),
        WIFI_DISABLED(10),
        WIFI_SCAN_DISABLED(11),
        NOTIFICATIONS_DISABLED(12),
        APP_LOCK_DISABLED(13),
        AUTOSTART_DISABLED(14),
        NEW_APP_VERSION(15),
        ALL_IS_OK(16)
    }
}
