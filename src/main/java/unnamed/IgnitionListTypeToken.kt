/*
 * Captures the IgnitionList type for Gson when loading stored ignitions.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class IgnitionListTypeToken : TypeToken<IgnitionList>()
