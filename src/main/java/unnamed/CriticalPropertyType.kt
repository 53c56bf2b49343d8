package unnamed

/**
 * A device or app condition that needs the user's attention, each with its fix-it dialog in
 * DialogCoordinator. Nothing clears the current request.
 */
enum class CriticalPropertyType {
    Nothing,
    PSM,
    Bg_Data_Restriction,
    Battery_Optimization,
    MobileData,
    Notifications,
    Location_Services,
    Wifi,
    Wifi_Scanning,
    Bluetooth,
    Airplane,
    UnsupportedOs,
    Permission_Mandatory,
    AutoResetPermission,
    AppLock,
    Autostart,
    Rate_App,
    Survey
}
