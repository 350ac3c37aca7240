/*
 * Converts Chinese characters to upper-case, tone-free pinyin with pinyin4j, and filters a list of
 * maps by their "name" value against typed input. toPinyinArray yields one entry per non-space
 * character, holding every reading joined by a separator. matchPinyinFilter first looks for a
 * consecutive run of positions where each typed character matches the name character or the start
 * of its pinyin. Failing that, it tests whether any prefix or suffix of the joined pinyin, taking
 * any reading of each character, starts with the input. The caller's pinyinCache maps each label
 * to its array, so conversion runs once per label across calls.
 */
package net.zensaro.appmanager.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtils {
    /**
     * 汉字转换为汉语拼音，英文字符不变
     *
     * @param chines 汉字
     * @return 拼音
     */
    public static String[] toPinyinArray(String chines) {
        String[] pinyinName = null;
        // Null or blank input yields a single empty string, never null.
        if (chines != null && !"".equals(chines.trim())) {
            // Spaces are removed first so that entry i lines up with character i of the space-free
            // name, which matchPinyinFilter relies on when indexing both arrays together.
            chines = chines.replace(" ", "");
            char[] chars = chines.toCharArray();
            pinyinName = new String[chars.length];
            for (int index = 0, len = chars.length; index < len; index++) {
                if (" ".equals(chars[index])) {// 空格过滤
                    continue;
                }
                // Each entry holds all readings joined by "|@sep@|"; a character with readings X
                // and Y becomes "X|@sep@|Y".
                pinyinName[index] = charToPinyin(chars[index], true, "|@sep@|");
            }
        } else {
            pinyinName = new String[]{""};
        }
        return pinyinName;
    }

    /**
     * 汉字转换为汉语拼音，英文字符不变
     *
     * @param chinese 汉字
     * @return 拼音
     */
    public static String charToPinyin(char chinese, boolean onlyFirstLower, String pinyinSeperator) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuffer pinyinName = new StringBuffer();
        // Code units up to 128 are appended unchanged, so ASCII letters keep their case here;
        // matchPinyinFilter upper-cases the name separately.
        if (chinese > 128) {
            try {
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chinese, defaultFormat);
                // pinyin4j returns null for non-Chinese characters above 128, which are then kept
                // as themselves.
                if (null == pinyinArray) {
                    pinyinName.append(chinese);
                } else if (null != pinyinSeperator) {
                    for (int j = 0; j < pinyinArray.length; j++) {
                        pinyinName.append(pinyinArray[j]);
                        if (pinyinArray.length != j + 1) {
                            pinyinName.append(pinyinSeperator);
                        }
                    }
                } else {
                    if (null != pinyinArray[0]) {
                        pinyinName.append(pinyinArray[0]);
                    }
                }
            } catch (Exception e1) {
                // On a conversion exception the result is whatever was appended so far, which is
                // an empty string here.
                e1.printStackTrace();
            }
        } else {
            pinyinName.append(chinese);
        }
        return pinyinName.toString();
    }

    /**
     * filter must not be null; from must hold HashMaps with a String "name". Matching items are
     * returned in their original order.
     */
    public static List matchPinyinFilter(List from, Map pinyinCache, String filter) {
        List result = new ArrayList();
        filter = filter.replace(" ", "");
        // An empty filter or an empty list returns an empty list, not every item.
        if (!"".equals(filter) && null != from && from.size() > 0) {
            // Upper-casing the filter matches the upper-case pinyin and the upper-cased name
            // characters.
            String inputContent = filter.toUpperCase();
            Boolean isMatch;
            for (Object o : from) {
                HashMap listItem = (HashMap) o;
                isMatch = false;
                String label = (String) listItem.get("name");
                String[] pinyinArray = (String[]) pinyinCache.get(label);
                if (pinyinArray == null) {
                    pinyinArray = toPinyinArray(label);
                    pinyinCache.put(label, pinyinArray);
                }
                // Upper-cased and stripped of spaces in the same way as toPinyinArray, so chars[k]
                // lines up with pinyinArray[k].
                char[] chars = ((String) listItem.get("name")).toUpperCase().replace(" ", "").toCharArray();
                if (pinyinArray == null) {
                    pinyinCache.put(label, toPinyinArray(label));
                }
                //filter the pinyin
                if (!isMatch) {//连续顺序比较
                    // Slides a window the length of the filter across the name. Example: name "ab
                    // c" becomes ABC, and filter "BC" matches at i = 1 on the characters
                    // themselves. A filter longer than the name skips this loop.
                    for (int i = 0; i < chars.length - inputContent.length() + 1; i++) {
                        int matched = 0;
                        for (int j = 0; j < inputContent.length(); j++) {
                            // startsWith on the joined entry tests the first reading only, so an
                            // initial from a later reading matches only in the full-pinyin pass
                            // below.
                            if ((chars[i + j] + "").startsWith(inputContent.charAt(j) + "") || pinyinArray[i + j].startsWith(inputContent.charAt(j) + "")) {
                                matched++;
                            }
                        }
                        // Every filter character must match at the same start position; a partial
                        // count does not set isMatch.
                        if (matched == inputContent.length()) {
                            isMatch = true;
                        }
                    }
                }
                //filter the pinyin
                if (!isMatch) { //全拼比较
                    // Tests every prefix of the joined pinyin (entries 0..i) and every suffix
                    // starting at entry i+1 against the filter, as startsWith would, taking any one
                    // reading of a character that has several.
                    for (int i = 0; i < pinyinArray.length; i++) {
                        String pinyinStr = "";
                        // Example with entries P0, P1, P2 and i = 1: the prefix pattern is P0P1
                        // and the suffix pattern is P2.
                        for (int j = 0; j < i + 1; j++) {
                            pinyinStr += readings(pinyinArray[j]);
                        }
                        if (startsWithAnyReading(pinyinStr, inputContent)) {
                            isMatch = true;
                        }
                        pinyinStr = "";
                        for (int j = i + 1; j < pinyinArray.length; j++) {
                            pinyinStr += readings(pinyinArray[j]);
                        }
                        if (startsWithAnyReading(pinyinStr, inputContent)) {
                            isMatch = true;
                        }
                    }
                }
                // An item is added once, even when both passes match.
                if (isMatch) {
                    result.add(listItem);
                }
            }
        }
        return result;
    }

    /**
     * A pattern for one entry of toPinyinArray: any one of its readings.
     */
    private static String readings(String pinyin) {
        // Pattern.quote wraps the entry in \Q...\E, and replacing each separator with \E|\Q turns
        // "X|@sep@|Y" into the alternation (?:\QX\E|\QY\E).
        return "(?:" + Pattern.quote(pinyin).replace("|@sep@|", "\\E|\\Q") + ")";
    }

    /**
     * Whether some string that the readings pattern matches starts with input.
     */
    private static boolean startsWithAnyReading(String readings, String input) {
        Matcher matcher = Pattern.compile(readings).matcher(input);
        // matches() covers input equal to a full reading sequence; hitEnd() is true when the
        // matcher ran out of input still on track, meaning the input is a proper prefix of some
        // string the pattern accepts.
        return matcher.matches() || matcher.hitEnd();
    }

}
