// Local stand-in for the messaging app SDK (stubs/sdk); sign-in and payment are not rebuilt here.
package com.tencent.mm.sdk.modelbase;

/** A request handed to IWXAPI.sendReq. */
public abstract class BaseReq {
}
