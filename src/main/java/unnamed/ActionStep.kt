/*
 * Step contract: a flow type, a readiness check and a reset.
 */
package unnamed

import unnamed.FlowTypes.FlowType

interface ActionStep {
    val state: FlowType
    fun isReady(): Boolean
    fun reset()
}
