/*
 * Turns strings into MD5 hex digests through HashUtil. encrypt is the same one-way digest under
 * another name, used as a lookup key.
 */
package net.zensaro.appmanager.utils;

import java.io.UnsupportedEncodingException;

public class CryptoUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5(String s) {
        try {
            return HashUtil.md5(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The key under which gnpt.db stores a package's flags.
     */
    public static String encrypt(String s) {
        return md5(s);
    }
}
