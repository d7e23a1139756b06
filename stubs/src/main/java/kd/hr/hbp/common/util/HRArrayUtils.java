// Stand-in for the host platform's HRArrayUtils: emptiness check of an array.
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    /** 数组是否为空 (null or length 0). */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
