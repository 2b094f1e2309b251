/*
 * Converts strings to and from UTF-8 Base64, hashes passwords with MD5, and checks phone numbers
 * with whole-string regular expressions.
 */
package com.brivara.digitalprint.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类描述：字符串工具
 */
public class StringUtils {

    public static String getBase64EncodeString(String str) {
        // NO_WRAP keeps the output on one line, with no line breaks.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getBase64DecodeString(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** 密码的 MD5（UTF-8，32位小写十六进制） */
    public static String getMd5Password(String password) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // %032x puts back the leading zeros that BigInteger drops; a digest starting with byte
            // 0x0f would otherwise give 31 digits.
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 手机号码是否为11位数字 */
    public static boolean isMobileLengthValidate(String mobile) {
        return mobile.matches("\\d{11}");
    }

    /** 是否为大陆手机号码 */
    public static boolean isMobileCorrect(String mobile) {
        // e.g. "13800000000" passes, while "12800000000" fails on its second digit.
        return mobile.matches("1[3-9]\\d{9}");
    }
}
