package anew.zhongrongsw.com.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, lower case and without tones; a character with several readings takes
 * its first.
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
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] spells;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (spells != null && spells.length > 0) {
                builder.append(full ? spells[0] : spells[0].substring(0, 1));
            } else if (!ignoreOther) {
                builder.append(c);
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }
}
