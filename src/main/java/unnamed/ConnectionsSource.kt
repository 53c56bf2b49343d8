/*
 * Suspending contract that fetches connections for a filter request and may return null.
 */
package unnamed

interface ConnectionsSource {
    suspend fun fetchConnections(connectionsList: FilterRequest): FilterResponse?
}
