/*
 * Defines a URI rule that matches by substring: a URI matches when its string form contains the
 * pattern. Equality and hashing use only the pattern, so two rules that differ only in enabled
 * compare equal.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.common.internal.Preconditions;

public class UriPattern implements UriRule {
    public final String pattern;
    public final boolean enabled;

    public UriPattern(String pattern) {
        // The one-argument form creates a disabled rule.
        this(pattern, false);
    }

    public UriPattern(String pattern, boolean enabled) {
        // Preconditions.checkNotEmpty throws for null or empty text and otherwise returns it
        // unchanged.
        this.pattern = Preconditions.checkNotEmpty(pattern);
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean matches(Uri uri) {
        // True when the pattern text occurs within the whole URI string.
        return uri.toString().contains(this.pattern);
    }

    @Override
    public String getPattern() {
        return this.pattern;
    }

    @Override
    public int hashCode() {
        return this.pattern.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UriPattern)) {
            return false;
        } else {
            UriPattern o = (UriPattern) other;
            // Only the pattern is compared, which keeps equals consistent with hashCode.
            return this.pattern.equals(o.pattern);
        }
    }

    @Override
    public String toString() {
        return this.pattern;
    }
}
