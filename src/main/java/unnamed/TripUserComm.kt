/*
 * Contract to check and activate a manager for each FlowTypes.FlowType.
 */
package unnamed

interface TripUserComm {

    fun isManagerActive(managerType: FlowTypes.FlowType) : Boolean

    fun activateManager(managerType: FlowTypes.FlowType)

}
