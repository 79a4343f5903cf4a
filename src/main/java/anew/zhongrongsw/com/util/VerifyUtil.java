package anew.zhongrongsw.com.util;

import android.text.TextUtils;

/**
 * Checks of form input. Text checks need at least one non-blank character.
 */
public class VerifyUtil {

    /**
     * Chinese characters, "·" allowed between parts.
     */
    private static final String CHINESE_NAME = "^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$";
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECKS = "10X98765432";

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * SMS code: 4 to 6 digits.
     */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("^\\d{4,6}$");
    }

    /**
     * At least 5 characters of letters and digits, with at least one of each.
     */
    public static boolean isPass(String pass) {
        return pass != null && pass.matches("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]{5,}$");
    }

    public static boolean isUserName(String userName) {
        return isText(userName);
    }

    public static boolean isNickName(String nickName) {
        return isText(nickName);
    }

    public static boolean isBrokerNumber(String brokerNumber) {
        return isText(brokerNumber);
    }

    public static boolean isCompany(String company) {
        return isText(company);
    }

    public static boolean isDepartment(String department) {
        return isText(department);
    }

    public static boolean isAddress(String address) {
        return isText(address);
    }

    /**
     * Non-blank and at most 200 characters, as the feedback counter shows.
     */
    public static boolean isFeedback(String feedback) {
        return isText(feedback) && feedback.length() <= 200;
    }

    public static boolean isRealName(String realName) {
        return isName(realName);
    }

    /**
     * A Chinese name of 2 to 15 characters.
     */
    public static boolean isName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 15 && name.matches(CHINESE_NAME);
    }

    /**
     * Mainland ID card: 15 digits, or 17 digits and a check character (digit or X) that matches.
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.matches("^\\d{15}$")) {
            return true;
        }
        if (!idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECKS.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * A loan amount above 0, with at most two decimals.
     */
    public static boolean inLoanMoney(String money) {
        return money != null && money.matches("^\\d+(\\.\\d{1,2})?$") && Double.parseDouble(money) > 0;
    }

    private static boolean isText(String text) {
        return text != null && !TextUtils.isEmpty(text.trim());
    }
}
