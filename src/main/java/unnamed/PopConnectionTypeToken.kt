/*
 * Captures the ConnectionItem type Gson uses to read the latest connection.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class PopConnectionTypeToken : TypeToken<ConnectionItem>()
