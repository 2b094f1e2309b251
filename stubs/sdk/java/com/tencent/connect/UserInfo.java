// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here: the user info
// is that of the one local stand-in account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /** The stand-in account's nickname. */
    public static final String NICKNAME = "本地用户";
    /** The stand-in account's picture: it has none. */
    public static final String FIGURE_URL = "";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Reports {ret: 0, nickname, figureurl_qq_2} on the main thread when the session is signed in,
     * an error otherwise.
     */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (token == null || !token.isSessionValid()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "access token is invalid", null));
                }
            });
            return;
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("msg", "");
            response.put("nickname", NICKNAME);
            response.put("figureurl_qq_2", FIGURE_URL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
