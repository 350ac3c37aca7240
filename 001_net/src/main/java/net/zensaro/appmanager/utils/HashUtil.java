/*
 * Computes MD5 digests of byte arrays and streams and turns them into hex through HexUtils; hash
 * gives the string form through CryptoUtils.
 */
package net.zensaro.appmanager.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * The key under which sf.db and nsf.db store a package.
     */
    public static String hash(String s) {
        return CryptoUtils.md5(s);
    }

    /**
     * Package-private; CryptoUtils reaches it with a string's UTF-8 bytes.
     */
    static String md5(byte[] data) {
        MessageDigest digest = newMd5();
        return HexUtils.toHex(digest.digest(data));
    }

    /**
     * Lower-case hex MD5 of everything left in the stream; the stream stays open.
     */
    public static String md5(InputStream is) throws IOException {
        MessageDigest digest = newMd5();
        byte[] buffer = new byte[8192];
        int count;
        // Reads in 8 KB chunks, so large files are hashed without loading them whole.
        while ((count = is.read(buffer)) != -1) {
            digest.update(buffer, 0, count);
        }
        return HexUtils.toHex(digest.digest());
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this is not expected to happen and
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
