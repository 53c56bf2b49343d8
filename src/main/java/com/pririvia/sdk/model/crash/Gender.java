package com.pririvia.sdk.model.crash;

/** The driver's gender as the crash report carries it; UNKNOWN when not given. */
public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE
}
