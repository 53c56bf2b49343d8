package com.pririvia.sdk.model.crash;

/** The state of a crash reported to listeners. */
public enum State {
    DETECTED
}
