// Stand-in for the host platform's IHRAppCache: one region of the application cache (key -> value).
package kd.hr.hbp.common.cache;

/**
 * 应用缓存区域 (one cache region).
 */
public interface IHRAppCache {

    void put(String key, Object value);

    /** 取值并转为指定类型，无则 null (the value as the given class, or null). */
    <T> T get(String key, Class<T> type);

    void remove(String key);
}
