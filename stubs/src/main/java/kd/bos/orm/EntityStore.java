// Stand-in store of the host platform: all entity data in memory, keyed by entity number and primary key, loaded from and saved to a JSON file.
package kd.bos.orm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.MetadataServiceHelper;

public final class EntityStore {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private static final AtomicLong SEQUENCE = new AtomicLong(100000L);

    private static Map<String, Map<Object, DynamicObject>> entities = new LinkedHashMap<>();

    private static Map<Object, String> index = new LinkedHashMap<>();

    private EntityStore() {
    }

    /** 全局唯一的新主键 (a new id, unique across the store). */
    public static long nextId() {
        return SEQUENCE.incrementAndGet();
    }

    /** 主键的规范形式：数字为 Long (a pk in its normal form: numbers as Long). */
    public static Object normalizePk(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d+")) {
            return Long.valueOf((String) pk);
        }
        return pk;
    }

    /** 只有主键的引用 (a reference shell holding only the id). */
    public static DynamicObject shell(Object pk) {
        DynamicObject ref = new DynamicObject(null);
        ref.set("id", normalizePk(pk));
        return ref;
    }

    /** 引用解析为库中当前数据的副本 (a reference resolved to a copy of the stored object, if any). */
    public static synchronized DynamicObject resolve(DynamicObject ref) {
        Object pk = normalizePk(ref.getPkValue());
        String entity = pk == null ? null : index.get(pk);
        if (entity == null) {
            return ref;
        }
        return entities.get(entity).get(pk).copy();
    }

    public static synchronized String entityOf(Object pk) {
        return index.get(normalizePk(pk));
    }

    public static synchronized List<DynamicObject> list(String entity) {
        entity = MetadataServiceHelper.tableOf(entity);
        return new ArrayList<>(entities.getOrDefault(entity, new LinkedHashMap<>()).values());
    }

    /** 按主键取副本，名为所请求的表单 (a copy by pk, named as the form asked for). */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject stored = entities.getOrDefault(MetadataServiceHelper.tableOf(entity), new LinkedHashMap<>())
                .get(normalizePk(pk));
        if (stored == null) {
            return null;
        }
        DynamicObject copy = stored.copy();
        copy.setEntityName(entity);
        return copy;
    }

    /** 保存：补齐主键与分录行主键，存入副本 (stores a copy, giving the object and its new rows their ids). */
    public static synchronized Object put(String entity, DynamicObject obj) {
        assignIds(obj);
        if (obj.getEntityName() == null) {
            obj.setEntityName(entity);
        }
        entity = MetadataServiceHelper.tableOf(entity);
        Object pk = normalizePk(obj.getPkValue());
        obj.set("id", pk);
        DynamicObject copy = obj.copy();
        copy.setEntityName(entity);
        entities.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(pk, copy);
        index.put(pk, entity);
        return pk;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        entity = MetadataServiceHelper.tableOf(entity);
        pk = normalizePk(pk);
        Map<Object, DynamicObject> rows = entities.get(entity);
        if (rows == null || rows.remove(pk) == null) {
            return false;
        }
        index.remove(pk);
        return true;
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = normalizePk(obj.getPkValue());
        if (pk == null || Long.valueOf(0L).equals(pk)) {
            obj.set("id", nextId());
        } else if (pk instanceof Long) {
            SEQUENCE.accumulateAndGet((Long) pk, Math::max);
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    /** 事务快照 (a deep copy of the whole store, for TX rollback). */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        entities.forEach((entity, rows) -> {
            Map<Object, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((pk, row) -> rowsCopy.put(pk, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return new Object[] {copy, new LinkedHashMap<>(index)};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        Object[] parts = (Object[]) snapshot;
        entities = (Map<String, Map<Object, DynamicObject>>) parts[0];
        index = (Map<Object, String>) parts[1];
    }

    public static synchronized void clear() {
        entities = new LinkedHashMap<>();
        index = new LinkedHashMap<>();
    }

    /** 从 JSON 文件加载：实体编码 -> 对象列表 (loads entity number -> list of objects). */
    public static void load(Path file) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : root.keySet()) {
            for (Object row : root.getJSONArray(entity)) {
                put(entity, fromJson(entity, (JSONObject) row));
            }
        }
    }

    public static void save(Path file) throws IOException {
        Files.write(file, toJson().getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized String toJson() {
        JSONObject root = new JSONObject(true);
        entities.forEach((entity, rows) -> {
            JSONArray array = new JSONArray();
            rows.values().forEach(row -> array.add(toJson(row)));
            root.put(entity, array);
        });
        return JSON.toJSONString(root, SerializerFeature.PrettyFormat);
    }

    private static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(entity == null ? null : MetadataServiceHelper.getDataEntityType(entity));
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            obj.set(entry.getKey(), fromJsonValue(entity, entry.getKey(), entry.getValue()));
        }
        return obj;
    }

    private static Object fromJsonValue(String entity, String field, Object value) {
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = entity == null ? new DynamicObjectCollection()
                    : MetadataServiceHelper.newCollection(entity, field);
            for (Object row : (JSONArray) value) {
                rows.add(fromJson(null, (JSONObject) row));
            }
            return rows;
        }
        if (value instanceof JSONObject) {
            return fromJson(null, (JSONObject) value);
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && DATE.matcher((String) value).matches()) {
            try {
                return new SimpleDateFormat(((String) value).length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse((String) value);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    private static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        obj.getValues().forEach((key, value) -> json.put(key, toJsonValue(value)));
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            if (index.containsKey(normalizePk(ref.getPkValue()))) {
                JSONObject json = new JSONObject(true);
                json.put("id", ref.getPkValue());
                return json;
            }
            return toJson(ref);
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        return value;
    }
}
