package com.pririvia.sdk.model.crash;

/** How sure the detection is that a crash happened. */
public enum Confidence {
    LOW,
    MEDIUM,
    HIGH
}
