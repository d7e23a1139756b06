// Stand-in for the host platform's HRStringUtils: null-safe text checks; a blank text counts as empty, as the host stores an empty text as one space.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    /** 是否相等，null 安全 (null-safe equality; two nulls are equal). */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 是否为空 (null, empty or whitespace only, e.g. the stored " "). */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
