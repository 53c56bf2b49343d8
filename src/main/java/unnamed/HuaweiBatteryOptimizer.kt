/*
 * Adapts BaseBatteryPolicy for one device vendor. It supplies fixed brand and platform strings and
 * derives the OS version from Build.DISPLAY. Smart mode is read from a system setting, and the
 * battery screen is opened through a vendor power-manager activity; when either step fails, it
 * falls back to the base class. The settings object is created once per instance, and the power
 * state is read from stored preferences.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings

internal class HuaweiBatteryOptimizer(storage: KeyValueStorage) : BaseBatteryPolicy(storage) {
  companion object;
  
  private val batterySettings = BatterySettings()

  override val brand: String
      get() = "huawei"

  override val platformName: String
      get() = "emui"

  override val version: String?
      get() = getDisplayVersion()

  /**
   * Takes the part of Build.DISPLAY from its first space up to the first "(", or to the end if
   * there is none. For example, "X 9.1.0(C00)" gives " 9.1.0", keeping the leading space. Without
   * a space, or with "(" before the space, substring throws and the catch returns "".
   */
  fun getDisplayVersion(): String {
      return try {
          var versionName = ""
          val display = Build.DISPLAY
          var nameStart = display.indexOf(" ")
          val nameEnd = display.indexOf("(")
          if (nameEnd != -1) {
              versionName = display.substring(nameStart, nameEnd)
          } else {
              versionName = display.substring(nameStart)
          }
          versionName
      } catch (e: Exception) {
          ""
      }
  }
  
  /**
   * Removes spaces, then parses the text before the first dot. For example, " 9.1.0" becomes
   * "9.1.0" and gives 9. An empty version leaves majorVer at 0.
   */
  override val majorVersion: Int
      get() {
          val version = getDisplayVersion()
          var majorVer = 0
          if (!version.isNullOrEmpty()) {
              val friendlyVersion =
                      if (version.contains(" ")) version.replace(" ", "") else version
              val parts = friendlyVersion.split(".")
              if (parts.isNotEmpty()) {
                  majorVer = parts[0].parseOrDefault(0)
              }
          }

          return majorVer
      }

  /**
   * Smart mode counts as on only when the setting holds 4. If the setting does not exist, getInt
   * throws and the base class decides.
   */
  override fun isSmartModeEnabled(context: Context): Boolean {
      return try {
          val cursor =
                  Settings.System.getInt(context.contentResolver, "SmartModeStatus") == 4
          cursor
      } catch (ex: Settings.SettingNotFoundException) {
          super.isSmartModeEnabled(context)
      }
  }

  /**
   * When launchApp reports that the vendor activity could not be started, the base class's generic
   * battery screen is opened instead.
   */
  override fun openBatterySettings(context: Context) {
      var started =
              ManufacturerUtils.launchApp(
                      context,
                      "com.huawei.systemmanager",
                      arrayOf("com.huawei.systemmanager.power.ui.HwPowerManagerActivity")
              )
      if (!started) {
          super.openBatterySettings(context)
      }
  }

  override fun getSettings(): BatterySettings {
      return batterySettings
  }

  /**
   * Falls back to PowerMode.OFF's value when nothing is stored under the key.
   */
  override fun getState(): PowerMode =
          PowerMode.fromValue(preferences().getInt("app_pn_ats_state_key", PowerMode.OFF.`val`))

  override fun setAutoStartEnabled(state: Boolean) {
      applyAutoStart(state)
  }
}
