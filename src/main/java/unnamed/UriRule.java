package unnamed;

import android.net.Uri;

/**
 * A URI rule: whether it is enabled, whether a URI matches it, and the pattern it stands for
 * (UriPattern is one).
 */
public interface UriRule {
    boolean isEnabled();

    boolean matches(Uri uri);

    String getPattern();
}
