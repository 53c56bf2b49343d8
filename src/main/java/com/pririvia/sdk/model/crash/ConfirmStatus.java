/*
 * Enumerates four status values: OK, EXPIRED, ERROR and PERMANENT_ERROR.
 */
package com.pririvia.sdk.model.crash;

public enum ConfirmStatus {
    OK,

    EXPIRED,

    ERROR,

    PERMANENT_ERROR
}
