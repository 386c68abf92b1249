/*
 * Validation helpers for account, password and identity-card input: each returns normally when the
 * value passes and otherwise throws a plain Exception carrying the message to show, so several
 * checks can be chained in one try block and the first failure shown.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Input checks. Each check throws an Exception whose message is shown to the user.
 */
public class RuleUtils {

    public static void checkEmpty(String value, String msg) throws Exception {
        if (value == null || value.trim().length() == 0) {
            throw new Exception(msg);
        }
    }

    public static void checkUsername(String username) throws Exception {
        checkEmpty(username, "账号不能为空");
        // Reached only after checkEmpty, so username is non-null; the whole string must be 6 to 20
        // ASCII letters or digits, so "abc12" fails on length.
        if (!username.matches("[A-Za-z0-9]{6,20}")) {
            throw new Exception("账号为6-20位字母或数字");
        }
    }

    public static void checkAllNumber(String value, String msg) throws Exception {
        // This throws when the value is all digits, such as "123456"; an empty or null value
        // passes.
        if (!TextUtils.isEmpty(value) && value.matches("[0-9]+")) {
            throw new Exception(msg);
        }
    }

    public static void checkAllNumber(String pwd) throws Exception {
        checkAllNumber(pwd, "密码不能是纯数字");
    }

    public static void checkAllSame(String pwd) throws Exception {
        // Null or one-character values pass; the loop returns at the first character that differs
        // from the first, so "aaaa" throws and "aaab" passes.
        if (pwd == null || pwd.length() < 2) {
            return;
        }
        for (int i = 1; i < pwd.length(); i++) {
            if (pwd.charAt(i) != pwd.charAt(0)) {
                return;
            }
        }
        throw new Exception("密码不能是同一个字符");
    }

    public static void checkPwdLength(String pwd) throws Exception {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
            throw new Exception("密码长度为6-20位");
        }
    }

    public static void checkPwdIsEqual(String pwd, String confirm) throws Exception {
        // Two nulls count as equal; exactly one null, or different text, throws.
        if (pwd == null ? confirm != null : !pwd.equals(confirm)) {
            throw new Exception("两次输入的密码不一致");
        }
    }

    /**
     * 18 characters: 17 digits and a digit or X, with a real birth date (yyyyMMdd) at 7-14.
     */
    public static void checkUserCardRegex(String card) throws Exception {
        // For example a birth date of 19900230 is rejected because February has no 30th.
        if (card == null || !card.matches("[0-9]{17}[0-9Xx]") || !isBirthDate(card.substring(6, 14))) {
            throw new Exception("请输入正确的身份证号");
        }
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        Calendar now = Calendar.getInstance();
        // Checked before building the date because the default Calendar is lenient and would roll
        // month 13 into the next year.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        // getActualMaximum on the first of the month gives that month's length, leap years
        // included, so 29 February passes only in leap years.
        if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        // A date later than the current moment fails; today itself passes.
        return !date.after(now);
    }

    /**
     * Whether WeChat (com.tencent.mm) is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
