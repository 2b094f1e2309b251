// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here.
package com.tencent.tauth;

/** Receives the answer of a sign-in or user-info request, on the main thread. */
public interface IUiListener {

    /** The answer: a JSONObject whose "ret" is 0 on success. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
