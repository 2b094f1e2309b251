// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here: login signs in
// one local stand-in account and reports it through the listener as the real SDK would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class Tencent {

    /** How long a stand-in access token lasts, in seconds. */
    private static final long EXPIRES_IN = 7776000L;

    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * Signs in the stand-in account of this app id and reports {ret: 0, openid, access_token,
     * expires_in} to the listener on the main thread.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        // Signs in at once with no user step, unlike the SDK, which opens a sign-in screen. The
        // openid is fixed for each app id.
        String openId = UUID.nameUUIDFromBytes(appId.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase(Locale.ROOT);
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        token.setOpenId(openId);
        token.setAccessToken(accessToken, String.valueOf(EXPIRES_IN));
        final JSONObject response;
        try {
            response = new JSONObject().put("ret", 0).put("openid", openId).put("access_token", accessToken)
                    .put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        }
    }

    public void logout(Context context) {
        token.clear();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Sign-in here answers at once, never through an activity result: there is nothing to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
