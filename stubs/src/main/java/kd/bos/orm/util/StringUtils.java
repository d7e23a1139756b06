// Stand-in for the host platform's ORM StringUtils: emptiness check.
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
