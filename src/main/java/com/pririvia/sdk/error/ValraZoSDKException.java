package com.pririvia.sdk.error;

/**
 * Custom exception class for handling SDK-specific errors.
 * </p>
 * This exception extends {@link RuntimeException} and is used to indicate issues encountered during the operation of the SDK.
 */
public class ValraZoSDKException extends RuntimeException {
    /**
     * Unchecked, so callers need no throws clause.
     */
    public ValraZoSDKException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Always throws; never returns normally.
     */
    public static void throwException(String message) {
        throw new ValraZoSDKException(message);
    }
}
