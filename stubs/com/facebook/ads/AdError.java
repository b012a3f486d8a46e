// Stand-in for the Audience Network SDK 4.x (the served 5.x lacks the calls the code makes): loads answer no fill.
package com.facebook.ads;

/**
 * The error passed to AdListener.onError.
 */
public class AdError {

    private final int errorCode;

    private final String errorMessage;

    // Taken for an error with its code and message; NativeAd answers 1001, "No fill".
    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    // Taken for the error's code.
    public int getErrorCode() {
        return errorCode;
    }

    // Taken for the error's message.
    public String getErrorMessage() {
        return errorMessage;
    }
}
