/*
 * Holds four Android string resource IDs as static constants assigned in a static initializer.
 */
package unnamed;

// String resource IDs.
public final class StringResIds {
    public static final int negativeButtonResId;
    public static final int titleResId;
    public static final int positiveButtonResId;
    public static final int messageResId;

    static {
        negativeButtonResId = 2131886085;
        titleResId = 2131886641;
        positiveButtonResId = 2131886653;
        messageResId = 2131886654;
    }
}
