package kd.tdc.tjga.common.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 对象转换工具类
 * Conversions of loosely typed values (RPC results, params, DynamicObject properties) and JSON
 * helpers (fastjson).
 */
public final class TjgaObjectUtils {

    private TjgaObjectUtils() {
    }

    /**
     * 将对象转为 long
     * A Number gives its long value, a numeric String is parsed, a DynamicObject gives its pk, and
     * null or a blank String gives 0. A non-numeric String throws NumberFormatException.
     *
     * @param obj 待转换对象 (the value)
     * @return long 值 (the long value)
     */
    public static long getLongValOfObject(Object obj) {
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof DynamicObject) {
            // A DynamicObject converts through its pk, so a null pk gives 0 and a String pk is
            // parsed.
            return getLongValOfObject(((DynamicObject) obj).getPkValue());
        }
        if (obj instanceof Number) {
            // A fraction is dropped toward zero, e.g. 3.9 gives 3.
            return ((Number) obj).longValue();
        }
        String text = obj.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        // BigDecimal accepts "12.7" (giving 12) and "1E3" (giving 1000). A value beyond the long
        // range is not rejected, and only its low-order 64 bits are kept.
        return new BigDecimal(text).longValue();
    }

    /**
     * 将对象转为日期
     * A Date is returned as it is; LocalDate (start of day) and LocalDateTime use the system time
     * zone; epoch millis and date strings ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", ISO ...) are
     * converted by fastjson. null or a blank String gives null.
     *
     * @param obj 待转换对象 (the value)
     * @return 日期，可为 null (the date, or null)
     */
    public static Date getDateValOfObject(Object obj) {
        // A Date comes back as the same instance, so changing it changes the caller's value.
        if (obj == null || obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof LocalDate) {
            // This means midnight in the system zone, the same zone DateTimeUtils uses, so a round
            // trip keeps the day.
            return Date.from(((LocalDate) obj).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (obj instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) obj).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (obj instanceof String) {
            String text = ((String) obj).trim();
            // A blank string returns null before fastjson sees it.
            return text.isEmpty() ? null : TypeUtils.castToDate(text);
        }
        // Other types, such as epoch millis, are left to fastjson to convert.
        return TypeUtils.castToDate(obj);
    }

    /**
     * 转为 JSON 字符串，用于日志
     * For log output: an object that fastjson cannot serialise falls back to its toString, so a
     * log call never breaks the business flow.
     *
     * @param obj 待序列化对象 (the object)
     * @return JSON 字符串 (the JSON text)
     */
    public static String toJSONString(Object obj) {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException exception) {
            return String.valueOf(obj);
        }
    }

    /**
     * 将 JSON 字符串解析为对象
     *
     * @param jsonStr JSON 字符串，空时返回 null (the JSON text; blank gives null)
     * @param clazz 目标类型 (the target type)
     * @return 解析结果 (the parsed object)
     */
    public static <T> T getObjectFromJSONStr(String jsonStr, Class<T> clazz) {
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(jsonStr, clazz);
    }

    /**
     * 将 JSON 数组字符串解析为列表
     *
     * @param jsonStr JSON 数组字符串，空时返回空列表 (the JSON array text; blank gives an empty list)
     * @param clazz 元素类型 (the element type)
     * @return 可修改的列表，不为 null (a mutable list, never null)
     */
    public static <T> List<T> getObjectsFromJSONStr(String jsonStr, Class<T> clazz) {
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = JSON.parseArray(jsonStr, clazz);
        // This guard keeps the "never null" promise even when parseArray returns null.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * 获取版本id：有 sourcevid 取 sourcevid，否则取 id
     * The version id of a versioned record: sourcevid when non-zero, else id; null gives 0.
     *
     * @param dy 版本化数据 (the record)
     * @return 版本id (the version id)
     */
    public static long getVId(DynamicObject dy) {
        if (dy == null) {
            return 0L;
        }
        // A record without the sourcevid property reads 0 and falls back to id. For example,
        // sourcevid 456 gives 456, and sourcevid 0 with id 123 gives 123.
        long sourceVid = dy.containsProperty("sourcevid") ? dy.getLong("sourcevid") : 0L;
        return sourceVid != 0L ? sourceVid : dy.getLong("id");
    }

    /**
     * 判断数据是否为空
     * True for null and for an object without a pk (null, blank or 0).
     *
     * @param dy 数据 (the object)
     * @return 是否为空 (whether it is empty)
     */
    public static boolean isEmpty(DynamicObject dy) {
        if (dy == null) {
            return true;
        }
        Object pk = dy.getPkValue();
        if (pk == null) {
            return true;
        }
        if (pk instanceof Number) {
            // A numeric pk of 0 counts as empty, but a String pk "0" does not, because only blank
            // strings do.
            return ((Number) pk).longValue() == 0L;
        }
        return pk.toString().trim().isEmpty();
    }
}
