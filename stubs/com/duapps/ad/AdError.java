// Stand-in for the DAP (Du) ad SDK, which is not served: loads answer no fill.
package com.duapps.ad;

/**
 * The error passed to DuAdListener.onError.
 */
public class AdError {

    private final int errorCode;

    private final String errorMessage;

    // Taken for an error with its code and message; DuNativeAd answers 1001, "No fill".
    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    // Taken by BaiduNativeAdLoader for the code in its failure text.
    public int getErrorCode() {
        return errorCode;
    }

    // Taken by BaiduNativeAdLoader for the message in its failure text.
    public String getErrorMessage() {
        return errorMessage;
    }
}
