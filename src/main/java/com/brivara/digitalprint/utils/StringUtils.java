package com.brivara.digitalprint.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 类描述：字符串工具
 */
public class StringUtils {
    public static final String TAG = StringUtils.class.getSimpleName();

    private static final Pattern MOBILE_LENGTH_PATTERN = Pattern.compile("^\\d{11}$");
    private static final Pattern MOBILE_PATTERN        = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Base64 编码（UTF-8）
     */
    public static String getBase64EncodeString(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64 解码（UTF-8），内容无效时返回空串
     */
    public static String getBase64DecodeString(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            PPtakeLog.e(TAG, "getBase64DecodeString : " + e.getMessage());
            return "";
        }
    }

    /**
     * 密码的 MD5（UTF-8，32位小写十六进制）
     */
    public static String getMd5Password(String password) {
        if (password == null) {
            password = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 手机号码是否为11位数字
     */
    public static boolean isMobileLengthValidate(String mobile) {
        return mobile != null && MOBILE_LENGTH_PATTERN.matcher(mobile).matches();
    }

    /**
     * 是否为大陆手机号码
     */
    public static boolean isMobileCorrect(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }
}
