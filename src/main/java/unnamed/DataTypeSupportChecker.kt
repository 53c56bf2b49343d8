/*
 * Answers DataTypeChecker queries by routing each known data class to a per-capability method.
 * Every one of those methods returns true, and so does the fallback branch, so supports is true
 * for any class.
 */
package unnamed

class DataTypeSupportChecker : DataTypeChecker {

  /**
   * Trivial implementation: assume that all basic types are supported.
   */
  override fun <T : Any?> supports(dataType: Class<T>): Boolean =
      when (dataType) {
        // The match compares Class objects for equality, so a subclass of one of these types goes
        // to the else branch, which also answers true.
        DriverData::class.java -> {
          supportsLocation()
        }
        VehicleData::class.java -> {
          supportsVehicle()
        }
        AgentData::class.java -> {
          supportsAcceleration()
        }
        GyroData::class.java -> {
          supportsGyro()
        }
        DiscountItem::class.java -> {
          supportsMagnetic()
        }
        BarometricData::class.java -> {
          supportsBarometer()
        }
        Recall::class.java -> {
          supportsActivity()
        }
        else -> {
          // By default all basic types are supported
          true
        }
      }

  /**
   * These methods are final (Kotlin's default), so the answers can only change by editing them
   * here.
   */
  fun supportsAcceleration(): Boolean {
    return true
  }

  fun supportsBarometer(): Boolean {
    return true
  }

  fun supportsMagnetic(): Boolean {
    return true
  }

  fun supportsGyro(): Boolean {
    return true
  }

  fun supportsLocation(): Boolean {
    return true
  }

  fun supportsActivity(): Boolean {
    return true
  }

  fun supportsVehicle(): Boolean {
    return true
  }
}
