/*
 * The add, update and fetch calls for an enrollment's car connections. Each reports through its
 * own nullable callback type.
 */
package unnamed

/** The server's car connections of an enrollment (enrollments/{e}/connections). */
interface CarConnectionService {
    fun addConnections(enrollmentId: String, connectionList: List<ConnectionItem>, callback: CarConnectionApiImpl.AddCallback?)
    fun updateConnection(enrollmentId: String, connectionItem: ConnectionItem, callback: CarConnectionApiImpl.UpdateCallback?)
    fun fetchConnections(enrollmentId: String, callback: CarConnectionApiImpl.FetchCallback?)
}
