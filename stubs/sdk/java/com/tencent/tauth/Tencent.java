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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Tencent {

    /** Intent extra that carries a sign-in answer (JSON text) back to handleResultData. */
    public static final String KEY_RESPONSE = "key_response";
    /** How long a stand-in access token lasts, in seconds. */
    static final long EXPIRES_IN = 7776000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The openid of the stand-in account for this app id. */
    public static String standInOpenId(String appId) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(("stand-in account of " + appId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * Signs in the stand-in account and reports {ret: 0, openid, access_token, expires_in} to
     * the listener on the main thread.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            String accessToken = newAccessToken();
            String openId = standInOpenId(token.getAppId());
            token.setOpenId(openId);
            token.setAccessToken(accessToken, String.valueOf(EXPIRES_IN));
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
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

    /**
     * Hands a sign-in answer carried in the intent (extra KEY_RESPONSE) to the listener; returns
     * false when the intent carries none.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        String text = data.getStringExtra(KEY_RESPONSE);
        if (text == null) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(text));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "服务器返回数据格式有误!", text));
        }
        return true;
    }

    private static String newAccessToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
