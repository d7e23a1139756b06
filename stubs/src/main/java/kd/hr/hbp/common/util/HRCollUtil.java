// Stand-in for the host platform's HRCollUtil: non-emptiness check of a collection.
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {

    /** 集合是否非空 (not null and at least one element). */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
