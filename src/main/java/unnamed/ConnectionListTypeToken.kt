/*
 * Captures the ConnectionList type so Gson can deserialize an array reply.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ConnectionListTypeToken : TypeToken<ConnectionList>()
