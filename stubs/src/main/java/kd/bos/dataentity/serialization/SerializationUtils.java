// Stand-in for the host platform's SerializationUtils: JSON text through fastjson, and Base64 of that text for objects handed to a page.
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    /**
     * 对象转 JSON 文本
     * DynamicObject is written as its held values (entry rows as arrays, references as nested objects);
     * dates as "yyyy-MM-dd HH:mm:ss".
     */
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(toPlain(obj), SerializerFeature.WriteDateUseDateFormat);
    }

    /** JSON 文本转对象 (parses the text into the given class through fastjson). */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * 对象序列化为 Base64 文本
     * The callers pass DynamicObject, which is not java.io.Serializable here, so the JSON text of
     * {@link #toJsonString(Object)} is encoded (UTF-8, Base64).
     */
    public static String serializeToBase64(Object obj) {
        return Base64.getEncoder().encodeToString(toJsonString(obj).getBytes(StandardCharsets.UTF_8));
    }

    private static Object toPlain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((key, item) -> map.put(key, toPlain(item)));
            return map;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key, toPlain(item)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(toPlain(item)));
            return list;
        }
        return value;
    }
}
