/*
 * Wraps one private SharedPreferences file, named by WYCY, that holds login data: uid, serialized
 * user info, login state, user name, password, a remember flag and a clause-agreement flag. Each
 * save opens an editor and calls commit, which writes synchronously on the calling thread. Each
 * read passes a default, an empty string or false, for a missing key. No values are cached in the
 * object, so separate instances built from a context read and write the same file.
 */
package com.prilano.pptake.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PPtakeSharedPrefence {
    private SharedPreferences sharedPreferences;
    /**
     * This is the preferences file name. Changing it would make earlier saved values unreachable.
     */
    private String WYCY = "wycy";
    /**
     * The key under which the uid is stored.
     */
    private String uidString = "uid";

    public PPtakeSharedPrefence(Context mContext){
        sharedPreferences = mContext.getSharedPreferences(WYCY, Context.MODE_PRIVATE);
    }

    public void saveUid(String uid){
        sharedPreferences.edit().putString(uidString, uid).commit();
    }

    public String readUid(){
        return sharedPreferences.getString(uidString, "");
    }

    public void clearUid(){
        // Writes an empty string instead of removing the key, which readUid cannot tell apart from
        // never having saved a uid.
        sharedPreferences.edit().putString(uidString, "").commit();
    }

    /**
     * 保存用户信息
     *
     * @param user
     */
    public void saveUserInfo(String user) {
        Editor edit = this.sharedPreferences.edit();
        edit.putString("userInfo", user);
        edit.commit();
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public String getUserInfo() {
        return this.sharedPreferences.getString("userInfo", "");
    }

    /**
     * PPtakeTools' logout callback writes false here. getUserLoginState also returns false before
     * anything has been saved.
     */
    public void saveUserLoginState(boolean loginState) {
        Editor edit = this.sharedPreferences.edit();
        edit.putBoolean("loginState", loginState);
        edit.commit();
    }

    /**
     * 获取登录状态
     *
     * @return
     */
    public boolean getUserLoginState() {
        return this.sharedPreferences.getBoolean("loginState", false);
    }

    public void saveUserName(String user){
        Editor edit = this.sharedPreferences.edit();
        edit.putString("userName", user);
        edit.commit();
    }

    /**
     * 获取用户name
     *
     * @return
     */
    public String getUserName(){
        return this.sharedPreferences.getString("userName", "");
    }

    public void savePassword(String password){
        Editor edit = this.sharedPreferences.edit();
        edit.putString("password", password);
        edit.commit();
    }

    /**
     * 获取登陆密码
     *
     * @return
     */
    public String getPassword(){
        return this.sharedPreferences.getString("password", "");
    }

    /**
     * Stored under "isRemember", which isRemember reads back with a default of false.
     */
    public void saveRemember(boolean isRemember){
        Editor edit = this.sharedPreferences.edit();
        edit.putBoolean("isRemember", isRemember);
        edit.commit();
    }

    // 获取是否记住密码
    public boolean isRemember(){

        return this.sharedPreferences.getBoolean("isRemember", false);
    }

    /**
     * Stored under "isAgreeClause". Until the first save, isAgreeClause reports false.
     */
    public void saveAgreeClause(boolean isAgreeClause){
        Editor edit = this.sharedPreferences.edit();
        edit.putBoolean("isAgreeClause", isAgreeClause);
        edit.commit();
    }

    // 获是否同意协议
    public boolean isAgreeClause(){

        return this.sharedPreferences.getBoolean("isAgreeClause", false);
    }
}
