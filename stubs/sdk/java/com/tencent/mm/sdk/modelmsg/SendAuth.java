// Local stand-in for the messaging app SDK (stubs/sdk); sign-in and payment are not rebuilt here.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    /** A sign-in request: the permissions asked for and a value the answer carries back. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
