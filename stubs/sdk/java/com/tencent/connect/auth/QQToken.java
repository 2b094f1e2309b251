// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here.
package com.tencent.connect.auth;

/** The signed-in session: openid and access token with its end time. */
public class QQToken {
    private String openId;
    private String accessToken;
    private long expireTimeMillis;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** @param expiresIn seconds from now, as text */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expireTimeMillis;
    }

    public void clear() {
        openId = null;
        accessToken = null;
    }
}
