// Stand-in for the host platform's ArrayUtils: emptiness check of an array.
package kd.bos.dataentity.utils;

public class ArrayUtils {

    /** 数组是否为空 (null or length 0). */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
