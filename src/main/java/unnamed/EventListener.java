/*
 * Callback contract that receives, for each event, an int id, a name, an untyped data list and two
 * boolean flags.
 */
package unnamed;

import java.util.List;

public interface EventListener {
    void onEvent(int id, String name, List data, boolean firstFlag, boolean secondFlag);
}
