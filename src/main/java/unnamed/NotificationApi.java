package unnamed;

/** Lets the host app choose the small icon of the SDK's in-trip notification. */
public interface NotificationApi {
    void setNotificationIcon(int resourceId);

    int getNotificationIcon();
}
