// Stand-in for the host platform's HRJSONUtils: turns a message (map, JSON text or bean) into a map and reads long values from it.
package kd.hr.hbp.common.util;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;

public class HRJSONUtils {

    /**
     * 对象转 Map
     * A map is copied, a text is parsed as a JSON object, any other object goes through its JSON
     * form (fastjson); null gives an empty map.
     */
    public static Map<String, Object> convertJSONObjectToMap(Object obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (obj instanceof Map) {
            ((Map<?, ?>) obj).forEach((key, value) -> map.put(String.valueOf(key), value));
        } else if (obj instanceof String) {
            map.putAll(JSON.parseObject((String) obj));
        } else if (obj != null) {
            map.putAll(JSON.parseObject(SerializationUtils.toJsonString(obj)));
        }
        return map;
    }

    /** 参数值转 Long (a number or numeric text as Long; null or blank gives null). */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text).longValue();
    }
}
