package unnamed;

import android.content.Context;

/**
 * The closed-account state is the screen state 4 that ScreenRouter.showClosedAccount saves when
 * the server reports the account closed.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    public static boolean isAccountClosed(Context context) {
        return ScreenRouter.readScreenState() == 4;
    }
}
