/*
 * Chooses a random-source strategy from the platform level: API N or newer yields
 * ThreadLocalRandomSource, older levels defer to the parent's createStrategy.
 */
package unnamed

import android.os.Build

open class SdkAwareFactory : SuppressAwareStrategy() {

	private class SdkVersionHolder {
		companion object {
			@Suppress("TooGenericException") //eat all kind of potential runtime errors.
			val sdkInt: Int? = try {
				Class.forName("android.os.Build\$VERSION")
					.getField("SDK_INT")
					.get(null) as? Int
			} catch (t: Throwable) {
				null
			}?.takeIf { it > 0 }
		}
	}

	private fun isSdkAtLeast(version: Int): Boolean {
		// A null sdkInt counts as new enough, so an unreadable level picks
		// ThreadLocalRandomSource.
		return SdkVersionHolder.sdkInt?.let {
			it >= version
		} ?: true
	}

	override fun createStrategy(): Priority {
		return if (isSdkAtLeast(Build.VERSION_CODES.N)) {
			ThreadLocalRandomSource()
		} else {
			super.createStrategy()
		}
	}
}
