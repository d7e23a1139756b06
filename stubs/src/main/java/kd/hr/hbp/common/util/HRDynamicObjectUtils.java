// Stand-in for the host platform's HRDynamicObjectUtils: copies the values of one object into another (new version of a record).
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /**
     * 复制属性
     * Every value held by src except the ignored keys is deep-copied into dst. Copied entry rows lose
     * their ids, so saving dst gives them new ones; references stay references.
     *
     * @param src    源对象 (source)
     * @param dst    目标对象 (target)
     * @param ignore 不复制的属性 (keys left out, e.g. id and the version dates)
     */
    public static void copy(DynamicObject src, DynamicObject dst, Set<String> ignore) {
        src.copy().getValues().forEach((key, value) -> {
            if (ignore != null && ignore.contains(key)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                clearRowIds((DynamicObjectCollection) value);
            }
            dst.getValues().put(key, value);
        });
    }

    private static void clearRowIds(DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            if (row == null) {
                continue;
            }
            row.getValues().remove("id");
            row.getValues().values().stream()
                    .filter(DynamicObjectCollection.class::isInstance)
                    .forEach(value -> clearRowIds((DynamicObjectCollection) value));
        }
    }
}
