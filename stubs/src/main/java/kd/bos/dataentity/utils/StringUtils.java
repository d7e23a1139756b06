// Stand-in for the host platform's StringUtils: null-safe text comparisons and blank checks.
package kd.bos.dataentity.utils;

public class StringUtils {

    /** 是否相等，null 安全 (null-safe equality; two nulls are equal). */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 忽略大小写比较 (equality ignoring case; two nulls are equal). */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** 是否为空白 (null, empty or whitespace only). */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
