// Stand-in for the host platform's HRBaseServiceHelper: reads and writes one entity of the in-memory store (kd.bos.orm.EntityStore).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class HRBaseServiceHelper {

    /** query 取出的对象及其所选的顶层字段 (objects handed out by query, with the top-level fields selected). */
    private static final Map<DynamicObject, Set<String>> SELECTED = Collections.synchronizedMap(new WeakHashMap<>());

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** 满足条件的对象副本，可排序、取前 top 条 (copies of the matching objects, ordered, at most top). */
    public static DynamicObject[] find(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : EntityStore.list(entity)) {
            DynamicObject copy = stored.copy();
            if (QFilter.matchAll(filters, copy)) {
                found.add(copy);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(comparator(orderBy));
        }
        if (top >= 0 && found.size() > top) {
            found = found.subList(0, top);
        }
        return found.toArray(new DynamicObject[0]);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> next = Comparator.comparing((DynamicObject o) -> {
                Object value = o.get(field);
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
                return (Comparable) (value instanceof Comparable || value == null ? value : value.toString());
            }, Comparator.<Comparable>nullsFirst(Comparator.<Comparable>naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy, -1);
    }

    /** 对象副本，记下所选的顶层字段供 updateDatas 使用 (copies; the top-level fields selected are kept for updateDatas). */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] found = find(entityName, filters, orderBy, top);
        if (selectProperties != null && !selectProperties.trim().isEmpty()) {
            Set<String> fields = new LinkedHashSet<>();
            for (String path : selectProperties.split(",")) {
                fields.add(path.trim().split("\\.")[0]);
            }
            Arrays.stream(found).forEach(o -> SELECTED.put(o, fields));
        }
        return found;
    }

    /**
     * selectProperties is ignored here, and the object comes straight from EntityStore.get without
     * the copy that find makes. The platform instead loads a new object that holds only the
     * selected fields.
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return EntityStore.get(entityName, pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[] {filter});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] found = find(entityName, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    /**
     * selectProperties is ignored here, so every stored field is present, while the platform fills
     * only the selected fields.
     */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return find(entityName, filters, null, -1);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return find(entityName, filters, orderBy, -1);
    }

    public DynamicObject loadSingle(Object pk) {
        return EntityStore.get(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(entityName, filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return find(entityName, new QFilter[] {new QFilter("id", "in", pks)}, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(String selectProperties, Object[] pks) {
        return loadDynamicObjectArray(pks);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    public Object[] save(DynamicObject[] objects) {
        return Arrays.stream(objects).map(o -> EntityStore.put(entityName, o)).toArray();
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        return EntityStore.put(entityName, object);
    }

    /** 更新：存入库中，返回更新后的对象 (stores the objects and returns them, updated). */
    public Object[] update(DynamicObject[] objects) {
        save(objects);
        return objects;
    }

    /**
     * 按字段更新：query 取出的对象只把所选字段写入库中对象，其余对象整体保存
     * (an object from query writes only its selected fields into the stored object; others are saved whole).
     */
    public void updateDatas(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Set<String> fields = SELECTED.get(object);
            DynamicObject stored = fields == null ? null : EntityStore.get(entityName, object.getPkValue());
            if (stored == null) {
                EntityStore.put(entityName, object);
                continue;
            }
            fields.stream().filter(object::containsProperty).forEach(f -> stored.getValues().put(f, object.getValues().get(f)));
            EntityStore.put(entityName, stored);
        }
    }

    public int deleteByFilter(QFilter[] filters) {
        int deleted = 0;
        for (DynamicObject found : find(entityName, filters, null, -1)) {
            deleted += EntityStore.delete(entityName, found.getPkValue()) ? 1 : 0;
        }
        return deleted;
    }

    public int count(String entity, QFilter[] filters) {
        return find(entity, filters, null, -1).length;
    }

    public boolean isExists(QFilter[] filters) {
        return find(entityName, filters, null, 1).length > 0;
    }
}
