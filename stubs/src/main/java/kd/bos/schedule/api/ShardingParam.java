// Stand-in for the host platform's ShardingParam: one shard of a sharding job (name and value); loads from JSON through fastjson.
package kd.bos.schedule.api;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 分片参数 (one shard: its name and its value, e.g. name "1", value = start id).
 * JSON form: {"name": "1", "value": "0"}, read by JSON.parseArray(text, ShardingParam.class).
 */
public class ShardingParam {

    private final String name;

    private final String value;

    @JSONCreator
    public ShardingParam(@JSONField(name = "name") String name, @JSONField(name = "value") String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
