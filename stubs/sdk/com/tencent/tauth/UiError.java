// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (the SDK is not served); only what the library calls.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
