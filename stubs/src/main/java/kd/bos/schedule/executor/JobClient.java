// Stand-in for the host platform's JobClient: runs a dispatched job at once, in the calling thread, and records the run as a sch_tasklog_details row.
package kd.bos.schedule.executor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.BroadcastTask;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.api.ShardingUtil;

/**
 * 作业派发 (job dispatch).
 * <p>
 * A run: a new instance of the job's task class (public no-arg constructor, an AbstractTask) gets
 * the run's id in taskId and is called with the current thread's RequestContext and a copy of the
 * job's params:
 * <ul>
 * <li>a ShardingTask with a shard set on the JobInfo: execute(ctx, params, shardingParam);</li>
 * <li>a BroadcastTask of a BROADCAST job: execute(ctx, params, BroadcastVO(0, 1)) (one node here);</li>
 * <li>otherwise execute(ctx, params).</li>
 * </ul>
 * Each run is a row of entity "sch_tasklog_details": id (the taskId), job (sch_job reference),
 * schedule (sch_schedule reference), shardindex, status SCHEDULED → BEGIN → COMPLETED or FAILED,
 * starttime, endtime, message (the error of a failed run). A failure of the task is recorded and
 * logged, not thrown to the dispatcher (as with a real scheduler).
 */
public class JobClient {

    private static final Log LOGGER = LogFactory.getLog(JobClient.class);

    private static final String TASK_ENTITY = "sch_tasklog_details";

    /** 派发一次作业（分片作业为当前分片）(runs the job, for a sharding job its current shard). */
    public static void dispatch(JobInfo jobInfo) {
        run(jobInfo);
    }

    /** 交主节点派发；单节点即直接运行 (hands the job to the master node; here the one node runs it). */
    public static void dispatchToMaster(JobInfo jobInfo) {
        run(jobInfo);
    }

    private static void run(JobInfo jobInfo) {
        DynamicObject taskRow = new DynamicObject(null);
        taskRow.set("job_id", jobInfo.getId());
        taskRow.set("schedule_id", jobInfo.getScheduleId());
        taskRow.set("shardindex", jobInfo.getShareIndex());
        taskRow.set("status", "SCHEDULED");
        String taskId = String.valueOf(EntityStore.put(TASK_ENTITY, taskRow));

        Map<String, Object> params = jobInfo.getParams() == null ? new HashMap<>() : new HashMap<>(jobInfo.getParams());
        RequestContext context = RequestContext.getOrCreate();
        taskRow.set("status", "BEGIN");
        taskRow.set("starttime", new Date());
        EntityStore.put(TASK_ENTITY, taskRow);
        try {
            Class<?> taskClass = Class.forName(jobInfo.getTaskClassName());
            AbstractTask task = (AbstractTask) taskClass.getDeclaredConstructor().newInstance();
            task.taskId = taskId;
            LOGGER.info("Run job {} task {} ({})", jobInfo.getId(), taskId, taskClass.getName());
            if (task instanceof ShardingTask && jobInfo.getShardingParam() != null) {
                ((ShardingTask) task).execute(context, params, jobInfo.getShardingParam());
            } else if (task instanceof BroadcastTask && jobInfo.getRouteMode() == RouteMode.BROADCAST) {
                ((BroadcastTask) task).execute(context, params, new ShardingUtil.BroadcastVO(0, 1));
            } else {
                task.execute(context, params);
            }
            taskRow.set("status", "COMPLETED");
        } catch (Exception | LinkageError e) {
            LOGGER.error("Job " + jobInfo.getId() + " task " + taskId + " failed", e);
            taskRow.set("status", "FAILED");
            taskRow.set("message", String.valueOf(e));
        }
        taskRow.set("endtime", new Date());
        EntityStore.put(TASK_ENTITY, taskRow);
    }
}
