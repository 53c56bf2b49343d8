/*
 * Captures the ConnectionItem type so Gson can deserialize a single item.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ConnectionItemTypeToken : TypeToken<ConnectionItem>()
