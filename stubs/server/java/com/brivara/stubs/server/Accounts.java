// Local stand-in for the print service (stubs/server): the user accounts, kept in memory.
package com.brivara.stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** User accounts: own accounts (user name and password) and third-party accounts (openid). */
final class Accounts {

    static final String LOGIN_QQ = "and_qq";
    static final String LOGIN_WECHAT = "and_webchat";

    static final class Account {
        final String userId;
        final String userName;
        final String loginType;
        String passwordMd5;
        String mobile = "";
        String realName = "";

        Account(String userId, String userName, String loginType) {
            this.userId = userId;
            this.userName = userName;
            this.loginType = loginType;
        }

        boolean isThirdParty() {
            return isThirdPartyType(loginType);
        }

        JSONObject toUserInfo() {
            JSONObject info = new JSONObject();
            try {
                info.put("UserID", userId);
                info.put("UserName", userName);
                info.put("Mobile", mobile);
                info.put("RealName", realName);
                info.put("LoginType", loginType);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return info;
        }
    }

    private final Map<String, Account> byId = new LinkedHashMap<String, Account>();
    private int nextId = 10001;

    static boolean isThirdPartyType(String loginType) {
        return LOGIN_QQ.equals(loginType) || LOGIN_WECHAT.equals(loginType);
    }

    synchronized Account byId(String userId) {
        return userId == null ? null : byId.get(userId.trim());
    }

    /** The own (not third-party) account with that user name. */
    synchronized Account byUserName(String userName) {
        for (Account account : byId.values()) {
            if (!account.isThirdParty() && account.userName.equals(userName)) {
                return account;
            }
        }
        return null;
    }

    /** The third-party account of that login type and openid. */
    synchronized Account byOpenId(String loginType, String openId) {
        for (Account account : byId.values()) {
            if (account.loginType.equals(loginType) && account.userName.equals(openId)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose bound phone number is that one. */
    synchronized Account byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Account account : byId.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    synchronized Account create(String userName, String loginType) {
        Account account = new Account(String.valueOf(nextId++), userName, loginType);
        byId.put(account.userId, account);
        return account;
    }

    /** A user name not used by any own account: the wanted one, else it with a number appended. */
    synchronized String freeUserName(String wanted) {
        String name = wanted;
        int n = 1;
        while (byUserName(name) != null) {
            name = wanted + "_" + n++;
        }
        return name;
    }
}
