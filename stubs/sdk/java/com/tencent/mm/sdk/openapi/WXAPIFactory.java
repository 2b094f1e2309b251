// Local stand-in for the messaging app SDK (stubs/sdk); sign-in and payment are not rebuilt here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Ignores the app id, unlike the SDK.
        return new LocalWXAPI();
    }
}
