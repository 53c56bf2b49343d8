/*
 * Contract for returning a Locale for an integer type, plus an untyped data object.
 */
package unnamed;

import java.util.Locale;

public interface LocaleProvider {

    Locale get(int type);

    Object getData();

}
