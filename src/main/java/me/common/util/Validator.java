/*
 * Static checks for an 11-digit mobile number pattern and a six-digit code.
 */
package me.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据验证者
 */
public class Validator {
    /**
     * 检测是否是手机号
     */
    public static final boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit the pattern. A null phone throws
        // NullPointerException.
        return phone.matches("[1][34578]\\d{9}");
    }

    /**
     * 检测是否是6位验证码
     */
    public static final boolean isSixDigitCode(String code) {
        if (code == null || code.trim().equals("")) {
            return false;
        }
        // Whitespace is trimmed before matching, so " 123456 " passes.
        final Pattern p = Pattern.compile("^\\d{6}$");
        Matcher m = p.matcher(code.trim());
        return m.matches();
    }
}
