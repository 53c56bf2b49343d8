/*
 * Maps model classes to the storage key strings used to save them.
 */
package unnamed

object StorageKeys {
    val storeKey = "p_st_ke"
    val sharedMemoryKey = "p_sh_me_mo_k"

    /**
     * Matches the exact Class only, so a subclass gets null, like any unlisted type. OverallScore
     * and AlertConfig reuse the two public keys above.
     */
    fun <T> keyFor(dataType: Class<T>): String? {
        return when (dataType) {
            DriverData::class.java -> "p_en_dr__j"
            VehicleData::class.java -> "p_en_ve__j"
            AgentData::class.java -> "p_en_ag__j"
            GyroData::class.java -> "p_dist_ction_j"
            DiscountPreview::class.java -> "p_e_disc_prv_key"
            DiscountItem::class.java -> "p_en_discount__j_"
            OverallScore::class.java -> storeKey
            HohDetails::class.java -> "p_en_da__j"
            AlertConfig::class.java -> sharedMemoryKey
            else -> null
        }
    }

    /**
     * Per-item keys end with the raw itemId. Example: Recall with itemId "42" gives
     * "p_en_ve_rec__j_42".
     */
    fun <T> keyForItem(dataType: Class<T>, itemId: String): String? {
        return when (dataType) {
            ServiceItem::class.java -> "p_en_ve_ser__j_$itemId"
            Recall::class.java -> "p_en_ve_rec__j_$itemId"
            else -> null
        }
    }
}
