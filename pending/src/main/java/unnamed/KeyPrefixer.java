package unnamed;

import java.util.regex.Pattern;

/**
 * Implementation of {@link KeyFormatter} that prefixes all keys with the string passed to its
 * constructor.
 */
public final class KeyPrefixer implements KeyFormatter {

    public final String prefix;

    /**
     * Matches only non-empty runs of Unicode letters and digits; an underscore, space or empty key
     * fails.
     */
    public static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[\\p{L}\\p{N}]+$");

    public KeyPrefixer(String prefix) {
        // A trailing underscore is added here, so prefix "app" and key 42 give "app_42".
        this.prefix = prefix + "_";
    }

    /**
     * Add the configured key prefix to the argument.
     */
    @Override
    public String prefixKey(Object key) {
        String keyString = key.toString();
        if (!ALPHANUMERIC_PATTERN.matcher(keyString).matches()) {
            throw new IllegalArgumentException("Invalid key: " + keyString);
        }
        return prefix + key;
    }
}
