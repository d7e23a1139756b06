// Stand-in for the host platform's BroadcastTask: a task that runs on every node, told its node index and the node count.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/**
 * 广播任务 (a task run once per node; JobClient runs it for a job whose route mode is BROADCAST).
 */
public interface BroadcastTask {

    void execute(RequestContext requestContext, Map<String, Object> params, ShardingUtil.BroadcastVO broadcastVO)
            throws KDException;
}
