/*
 * Maps a JSON settings object into two nested groups, sleep and standby, which callers read
 * through getters only. The private setters mean only reflection-based deserialization such as
 * Gson fills them. Keys absent from the JSON keep the field initializers, so sleep stays enabled
 * with no vendors and standby stays disabled with every period at 0.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.Locale

class PowerSettings {
    @SerializedName("sleep")
    var sleep: SleepConfig = SleepConfig()
        private set

    @SerializedName("standby")
    var standby: StandbyConfig = StandbyConfig()
        private set

    class SleepConfig {

        @SerializedName("enabled")
        private val enabled: Boolean = true

        @SerializedName("vendors")
        private val vendors: MutableList<String> = ArrayList()

        val isEnabled: Boolean
            get() = enabled

        /**
         * Returns a new list on each call, lowercased with the device's default locale. If
         * anything throws, the stack trace is printed and the entries collected so far are
         * returned, possibly none.
         */
        val lowercaseVendors: List<String>
            get() {
                val list = ArrayList<String>()
                try {
                    if (vendors.isNotEmpty()) {
                        for (s in vendors) {
                            list.add(s.lowercase(Locale.getDefault()))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return list
            }
    }

    class StandbyConfig {

        @SerializedName("enabled")
        private var enabled: Boolean = false

        /**
         * The three periods are plain seconds as read from JSON and default to 0 when absent.
         */
        @SerializedName("reset_act_interval_sec")
        private var resetActIntervalSec: Int = 0

        @SerializedName("reset_act_dur_sec")
        private var resetActDurSec: Int = 0

        @SerializedName("force_show_period_sec")
        private var forceShowPeriodSec: Int = 0

        fun isEnabled(): Boolean = enabled

        fun getForceShowPeriodSec(): Int = forceShowPeriodSec

        fun getResetActDurSec(): Int = resetActDurSec

        fun getResetActIntervalSec(): Int = resetActIntervalSec
    }
}
