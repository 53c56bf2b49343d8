package unnamed

/**
 * Holder of FlowType, the kind of manager (flow) that TripUserComm checks and starts and that an
 * ActionStep reports as its state. No kind is named anywhere yet, so FlowType declares no members.
 */
class FlowTypes {
    interface FlowType
}
