package anew.zhongrongsw.com.util;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * Pinyin of Chinese text, lower case and without tones; a character with several readings takes
 * the reading of the word it stands in (长沙 changsha, 厦门 xiamen, 重庆 chongqing).
 */
public class PinYinUtil {

    /**
     * For example "北京" gives "beijing", or "bj" when full is false.
     *
     * @param full        whole syllables, else only their first letters
     * @param ignoreOther drop characters that have no pinyin, else keep them as they are
     * @return null when the result is empty
     */
    public static String getChineseSpell(String text, boolean full, boolean ignoreOther) {
        StringBuilder chinese = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (!ignoreOther || ChineseHelper.isChinese(c)) {
                chinese.append(c);
            }
        }
        String spell;
        try {
            spell = full ? PinyinHelper.convertToPinyinString(chinese.toString(), "", PinyinFormat.WITHOUT_TONE)
                    : PinyinHelper.getShortPinyin(chinese.toString());
        } catch (PinyinException e) {
            throw new IllegalStateException(e);
        }
        return spell.isEmpty() ? null : spell;
    }
}
