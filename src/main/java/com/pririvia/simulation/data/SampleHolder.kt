package com.pririvia.simulation.data

/**
 * This class wraps a sample together with its time offsets.
 *
 * Class is immutable.
 */
@Suppress("RedundantVisibilityModifier")
public data
/**
 * Pairs a sample with its offset to the next sample and its offset from the reference delivery
 * time.
 */
class SampleHolder constructor(
    public val sample: SimSample,
    public val nextSmplOffset: Long,
    public val sinceRefDeliveryTimeOffset: Long,
)
