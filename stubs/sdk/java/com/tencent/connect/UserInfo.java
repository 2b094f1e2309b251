// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here: the user info
// is that of the one local stand-in account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /** The stand-in account's nickname. */
    public static final String NICKNAME = "本地用户";

    public UserInfo(Context context, QQToken token) {
    }

    /** Reports {ret: 0, nickname, figureurl_qq_2 (none)} on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject response;
        try {
            response = new JSONObject().put("ret", 0).put("nickname", NICKNAME).put("figureurl_qq_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Answers at once with no network request, unlike the SDK, which fetches the profile with
        // an image link.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
