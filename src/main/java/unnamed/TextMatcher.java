/*
 * Declares a check of whether a given text range matches.
 */
package unnamed;

public interface TextMatcher {
    boolean matches(CharSequence text, int start, int end);
}
