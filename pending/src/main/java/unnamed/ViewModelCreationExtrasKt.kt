package unnamed

/**
 * Returns the creation extras of the given owner.
 *
 * In case the owner is a [nx0] implementation, [nx0.P] will be used.
 *
 * Otherwise, empty extras are returned.
 */
public fun getCreationExtras(owner: je3): h20 {
    // Only nx0 owners supply extras; every other owner gets h20.a.
    return if (owner is nx0) {
        owner.P()
    } else {
        h20.a
    }
}
