/*
 * Converts bytes to lowercase hex, two digits per byte, high nibble first; null input returns
 * null.
 */
package net.zensaro.appmanager.utils;

public class HexUtils {

    public HexUtils() {
    }

    public static String toHex(byte[] raw) {
        if(raw != null) {
            StringBuilder hex = new StringBuilder(2 * raw.length);

            for(int i = 0; i < raw.length; ++i) {
                // The & 15 masks the sign-extended shift, so byte -1 gives "ff" and 0x0a gives
                // "0a".
                hex.append("0123456789abcdef".charAt(raw[i] >> 4 & 15)).append("0123456789abcdef".charAt(raw[i] & 15));
            }

            return hex.toString();
        } else {
            return null;
        }
    }
}
