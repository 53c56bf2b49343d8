package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * an activity with the "busy" flag. when the flag set true, back button action is not allowed
 */
open class BackBlockingActivity : BaseActivity() {
	@JvmField
	val TAG: String = BackBlockingActivity::class.java.simpleName

	/**
	 * busy flag - if true, we block back button
	 */
	@JvmField
	val busy = AtomicBoolean(false)

	/**
	 * Back presses made while busy are dropped, not queued. The flag is atomic, so it may be set
	 * from any thread.
	 */
	override fun onBackPressed() {
		// no-op if we're in the middle of something
		if (busy.get()) {
			return
		}

		super.onBackPressed()
	}

	fun getBusy(): AtomicBoolean = busy

	/**
	 * lock back button
	 */
	fun lockBack() {
		busy.set(true)
	}

	fun unlockBack() {
		busy.set(false)
	}
}
