// Stand-in for the host platform's HRAppCache: an in-memory cache per region; values are kept as JSON text, so each get returns a fresh copy.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

/**
 * HR 应用缓存 (application cache). HRAppCache.get(region) gives the region; within it a value is
 * stored as its JSON text (fastjson) and read back as the asked class, as a shared cache would
 * serialise it: changing a value read from the cache does not change the cache until put again.
 */
public final class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    /** 取缓存区域，无则新建 (the region with this name, created when first asked). */
    public static IHRAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new HRAppCache());
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, JSON.toJSONString(value));
        }
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        String text = values.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
