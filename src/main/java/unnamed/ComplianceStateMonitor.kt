/*
 * Relays compliance unit updates from the SDK's compliance monitor into a BehaviorSubject.
 * Construction registers this object as a listener, each onUnitsUpdated pushes a new
 * ComplianceRequirements, and dispose unregisters and completes the stream so subscribers see no
 * further values.
 */
package unnamed

import io.reactivex.subjects.BehaviorSubject

import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.compliance.ComplianceMonitorListener
import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

class ComplianceStateMonitor : ComplianceMonitorListener {

	/**
	 * New subscribers immediately receive the latest requirements, if any update has arrived yet.
	 */
	private val stateSubject: BehaviorSubject<ComplianceRequirements> = BehaviorSubject.create<ComplianceRequirements>()

	val watchObservable: BehaviorSubject<ComplianceRequirements> get() = stateSubject

	fun requestUpdate() {
		// Fresh values come back asynchronously through onUnitsUpdated, not from this call.
		ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
	}

	fun dispose() {
		ValraZoSDK.getComplianceMonitor().removeListener(this)
		// Completion comes after unregistering, so no callback can reach the subject once it is
		// completed.
		stateSubject.onComplete()
	}

	init {
		ValraZoSDK.getComplianceMonitor().addListener(this)
	}

	override fun onUnitsUpdated(settings: MutableList<ComplianceSettingsUnit>, permissions: MutableList<CompliancePermissionUnit>) {
		stateSubject.onNext(ComplianceRequirements(settings, permissions))
	}
}
