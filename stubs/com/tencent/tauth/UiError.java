/* Stand-in for the Tencent QQ SDK (not served by any registry): why a share failed. */
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
