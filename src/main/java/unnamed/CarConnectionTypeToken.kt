/*
 * Gives Gson the full generic type for deserializing a ConnectionList.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class CarConnectionTypeToken : TypeToken<ConnectionList>()
