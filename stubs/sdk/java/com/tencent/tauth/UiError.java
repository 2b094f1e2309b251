// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here.
package com.tencent.tauth;

/** Why a request failed. */
public class UiError {
}
