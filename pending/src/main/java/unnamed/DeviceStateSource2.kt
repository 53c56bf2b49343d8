package unnamed

/**
 * Cloneable lets implementations permit Object.clone copies.
 */
interface DeviceStateSource2 : Cloneable {
  fun applyChange(callback: ResponseCallback)
  fun getState(): ApiHttpResponse
  fun getConfig(): ApiRequest
}
