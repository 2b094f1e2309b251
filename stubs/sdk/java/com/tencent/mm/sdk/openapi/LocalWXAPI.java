// Local stand-in for the messaging app SDK (stubs/sdk); sign-in and payment are not rebuilt here.
// The messaging app is never installed here: sendReq sends nothing and returns false. It keeps the
// last request it was handed, so that tests can see what would have been sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class LocalWXAPI implements IWXAPI {

    /** The last request handed to sendReq by any instance (null before the first). */
    public static volatile BaseReq lastReq = null;

    @Override
    public boolean registerApp(String appId) {
        // Never registers, unlike the SDK, which returns true on success.
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return false;
    }
}
