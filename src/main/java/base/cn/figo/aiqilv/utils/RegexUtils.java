package base.cn.figo.aiqilv.utils;

import java.util.regex.Pattern;

/**
 * Input checks; each gives false for null.
 */
public class RegexUtils {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern TELEPHONE = Pattern.compile("(0\\d{2,3}-?)?[2-9]\\d{6,7}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern PASSWORD = Pattern.compile("(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,20}");

    /** An 11-digit mainland mobile number. */
    public static boolean checkMobile(String mobile) {
        return matches(MOBILE, mobile);
    }

    /** A landline number: optional area code (0 and 2-3 digits, optional "-"), then 7-8 digits. */
    public static boolean checkTelephone(String telephone) {
        return matches(TELEPHONE, telephone);
    }

    public static boolean checkEmail(String email) {
        return matches(EMAIL, email);
    }

    /** 6-20 letters and digits, with at least one of each. */
    public static boolean checkPassword(String password) {
        return matches(PASSWORD, password);
    }

    private static boolean matches(Pattern pattern, String input) {
        return input != null && pattern.matcher(input).matches();
    }
}
