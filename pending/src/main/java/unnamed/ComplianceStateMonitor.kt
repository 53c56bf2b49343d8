package unnamed

import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.compliance.ComplianceMonitorListener
import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

class ComplianceStateMonitor : ComplianceMonitorListener {

	private val stateSubject: cg<ComplianceRequirements> = cg.t<ComplianceRequirements>()

	val watchObservable: cg<ComplianceRequirements> get() = stateSubject

	fun requestUpdate() {
		ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
	}

	fun dispose() {
		ValraZoSDK.getComplianceMonitor().removeListener(this)
		stateSubject.a()
	}

	/**
	 * Registers with the SDK compliance monitor on construction, so each instance must be paired
	 * with dispose() to remove the listener.
	 */
	init {
		ValraZoSDK.getComplianceMonitor().addListener(this)
	}

	/**
	 * Both lists are wrapped together, so observers always get settings and permissions from the
	 * same update.
	 */
	override fun onUnitsUpdated(settings: MutableList<ComplianceSettingsUnit>, permissions: MutableList<CompliancePermissionUnit>) {
		stateSubject.d(ComplianceRequirements(settings, permissions))
	}
}
