/*
 * Turns a string that holds HTML markup into styled text that a TextView can show.
 */
package net.zensaro.appmanager.utils;

import android.text.Html;

public class ResourceTextUtils {

    /**
     * The text as shown, with its HTML markup (bold, colour, line breaks) applied.
     */
    public static CharSequence format(String text) {
        return Html.fromHtml(text);
    }
}
