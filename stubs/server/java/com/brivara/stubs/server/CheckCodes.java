// Local stand-in for the print service (stubs/server): the SMS check codes it sends and checks.
package com.brivara.stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Check codes per phone number and purpose. A new code replaces the previous one of the same
 * phone and type; a code is good for {@link #LIFETIME_MILLIS} and for one use.
 */
final class CheckCodes {

    /** Type "1": find password. */
    static final String TYPE_FIND_PASSWORD = "1";
    /** Type "2": register. */
    static final String TYPE_REGISTER = "2";
    /** Type "3": phone login. */
    static final String TYPE_PHONE_LOGIN = "3";
    /** Type "4": bind a phone number to an account. */
    static final String TYPE_BIND_PHONE = "4";

    static final long LIFETIME_MILLIS = 10 * 60 * 1000L;

    private static final class Entry {
        final String code;
        final long expiresAt;
        boolean used;

        Entry(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    static boolean isKnownType(String type) {
        return TYPE_FIND_PASSWORD.equals(type) || TYPE_REGISTER.equals(type)
                || TYPE_PHONE_LOGIN.equals(type) || TYPE_BIND_PHONE.equals(type);
    }

    private static String key(String mobile, String type) {
        return mobile + "|" + type;
    }

    /** Makes a new random 6-digit code for the phone and type and returns it. */
    synchronized String issue(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        entries.put(key(mobile, type), new Entry(code, System.currentTimeMillis() + LIFETIME_MILLIS));
        return code;
    }

    /** True when the code is the phone's current code of that type, unused and not expired. */
    synchronized boolean isValid(String mobile, String type, String code) {
        Entry entry = entries.get(key(mobile, type));
        return entry != null
                && !entry.used
                && System.currentTimeMillis() < entry.expiresAt
                && entry.code.equals(code == null ? "" : code.trim());
    }

    /** Marks the phone's current code of that type as used. */
    synchronized void consume(String mobile, String type) {
        Entry entry = entries.get(key(mobile, type));
        if (entry != null) {
            entry.used = true;
        }
    }

    /** The last code sent to the phone for that type, or null when none was sent. */
    synchronized String last(String mobile, String type) {
        Entry entry = entries.get(key(mobile, type));
        return entry == null ? null : entry.code;
    }
}
