// Stand-in for the host platform's CollectionUtils: emptiness check of a collection.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    /** 集合是否为空 (null or no element). */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
