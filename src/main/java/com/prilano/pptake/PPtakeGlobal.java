package com.prilano.pptake;

import com.tencent.tauth.Tencent;

/**
 * App-wide state shared between screens.
 */
public class PPtakeGlobal {

    /** The third-party sign-in instance made by the login screen; logout uses it. */
    public static Tencent mTencent;
}
