// Stand-in for the host platform's ShardingTask: a task run once per shard with that shard's ShardingParam.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/**
 * 分片任务 (a task run once per shard; JobClient.dispatch runs it with the job's current shard).
 */
public interface ShardingTask {

    void execute(RequestContext requestContext, Map<String, Object> params, ShardingParam shardingParam)
            throws KDException;
}
