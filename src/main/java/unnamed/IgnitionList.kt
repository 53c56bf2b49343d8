package unnamed

import com.google.gson.annotations.SerializedName

/** How often each connection's confirmation was already shown, stored under "p_car_ign__j". */
class IgnitionList(
    @SerializedName("items") val items: MutableList<ShownConnectionItem>,
)
