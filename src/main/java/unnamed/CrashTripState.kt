/*
 * Defines numeric crash-trip states and maps a trip's stop reason onto one of the ended states.
 */
package unnamed

/**
 * Every constant passes its value explicitly, so the default of 0 is never used here.
 */
enum class CrashTripState(val value: Int = 0) {
  CrashTripStateActive(0),
  CrashTripStateEndedUndefined(1),
  CrashTripStateEndedTimeoutDefault(2),
  CrashTripStateEndedTimeoutExtended(3),
  CrashTripStateEndedLowBattery(4),
  CrashTripStateEndedWalking(5),
  CrashTripStateEndedSimulation(6),
  CrashTripStateEndedAppTerminated(7),
  CrashTripStateEndedHostingApp(8);

  companion object {
    /**
     * Unlisted stop reasons fall into the else branch and give Undefined. This mapping never
     * returns Active or EndedAppTerminated.
     */
    fun fromTripEndReason(reason: StopState.StopReason): CrashTripState {
      return when (reason) {
        StopState.StopReason.TIMEOUT_DEF -> CrashTripStateEndedTimeoutDefault
        StopState.StopReason.TIMEOUT_EXT -> CrashTripStateEndedTimeoutExtended
        StopState.StopReason.WALKING -> CrashTripStateEndedWalking
        StopState.StopReason.LOW_BATTERY -> CrashTripStateEndedLowBattery
        StopState.StopReason.SIMULATION -> CrashTripStateEndedSimulation
        StopState.StopReason.MANUAL -> CrashTripStateEndedHostingApp
        else -> CrashTripStateEndedUndefined
      }
    }
  }
}
