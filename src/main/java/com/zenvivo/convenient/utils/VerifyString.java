package com.zenvivo.convenient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class VerifyString {

    /** Why the last isIDCardValidate call failed. */
    public static String errorInfo = "";

    private static final String PROVINCE_CODES =
            "11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52 53 54 61 62 63 64 65 71 81 82 91";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * A resident ID number: 15 digits, or 17 digits and a check character (digit or X) that
     * matches the weighted sum; a known province code and a real birth date not in the future.
     */
    public static boolean isIDCardValidate(String id) {
        if (id == null || (id.length() != 15 && id.length() != 18)) {
            errorInfo = "身份证号码应为15位或18位";
            return false;
        }
        String id17 = id.length() == 18 ? id.substring(0, 17) : id;
        if (!id17.matches("\\d+")) {
            errorInfo = "身份证号码除18位的最后一位外都应为数字";
            return false;
        }
        if (!Arrays.asList(PROVINCE_CODES.split(" ")).contains(id.substring(0, 2))) {
            errorInfo = "身份证地区编码错误";
            return false;
        }
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            if (date.after(new Date()) || date.before(format.parse("19000101"))) {
                errorInfo = "身份证出生日期无效";
                return false;
            }
        } catch (ParseException e) {
            errorInfo = "身份证出生日期无效";
            return false;
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id17.charAt(i) - '0') * WEIGHTS[i];
            }
            if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                errorInfo = "身份证号码校验位错误，不是有效的身份证号码";
                return false;
            }
        }
        errorInfo = "";
        return true;
    }
}
