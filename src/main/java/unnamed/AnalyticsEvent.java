package unnamed;

/**
 * Kinds of analytics events: a screen shown, something the user did, something the app did.
 */
public final class AnalyticsEvent {

    public enum Type {
        screen_view,
        user_action,
        app_action
    }

    public static final Type screen_view = Type.screen_view;
    public static final Type user_action = Type.user_action;
    public static final Type app_action = Type.app_action;

    private AnalyticsEvent() {
    }
}
