// Local stand-in for the third-party sign-in SDK (stubs/sdk); sign-in is not rebuilt here.
package com.tencent.connect.auth;

/**
 * The signed-in session: app id, openid and access token with its end time.
 */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTimeMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param expiresIn seconds from now, as text
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isSessionValid() {
        return openId != null && openId.length() != 0 && accessToken != null && accessToken.length() != 0
                && System.currentTimeMillis() < expireTimeMillis;
    }

    public void clear() {
        openId = null;
        accessToken = null;
        expireTimeMillis = 0;
    }
}
