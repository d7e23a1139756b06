/*
 * A scheduled task that runs evaluation-person generation for one plan in numbered fragments. It
 * supports three entry modes. As a sharding task, it handles the single fragment named by its
 * shard. As a broadcast task, each instance takes every total-th fragment starting from its own
 * index. As a plain task, it queues all fragments itself. Broadcast and plain runs read
 * fragmentNum from the sharding info cached for the plan and submit work to a shared pool, so they
 * return before generation finishes.
 */
package kd.tdc.tjga.business.task;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.BroadcastTask;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.api.ShardingUtil;
import kd.bos.schedule.api.StopTask;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 1. 生成测评人员名单
 */
public class EvalPersonListGenerateTask extends AbstractTask implements BroadcastTask, ShardingTask, StopTask {
    /**
     * The shared pool below is created once per class load, with 1 core thread and at most 24
     * threads, for every run of this task.
     */
    private static final Log LOGGER = LogFactory.getLog(EvalPersonListGenerateTask.class);
    /**
     * 最大线程数 24
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("EvalPersonListGenerateTask", 1, 3 * 8);

    /**
     * 广播任务逻辑处理
     */
    @Override
    public void execute(RequestContext rc, Map<String, Object> customParams, ShardingUtil.BroadcastVO broadcastVO) throws KDException {
        LOGGER.info("Start EvalPersonListGenerateTask BroadcastTask");
        if (broadcastVO == null) {
            throw new KDException(BosErrorCode.bOS, "broadcastVO==null");
        }
        // The broadcast and plain entry points need the cached sharding info for this plan id;
        // without it, they log and stop without error.
        long assessPlanDyId = TjgaObjectUtils.getLongValOfObject(customParams.get("assessPlanDyId"));
        int index = broadcastVO.getIndex();
        int total = broadcastVO.getTotal();

        JSONObject jsonObject = EvalPersonListService.getShardingInfo(assessPlanDyId);
        if (jsonObject == null) {
            LOGGER.error("jsonObject==null, assessPlanDyId:{}, index:{}, total:{}", assessPlanDyId, index, total);
            return;
        }
        // fragmentNum is the upper bound of the 1-based fragment indexes passed to
        // doSomthingForGenerate.
        int fragmentNum = jsonObject.getIntValue("fragmentNum");
        LOGGER.info("assessPlanDyId:{}, index:{}, total:{}, fragmentNum{}", assessPlanDyId, index, total, fragmentNum);
        // 每个广播实例从 index + 1 开始，按 total 步长处理分片
        if (total == 0) {
            LOGGER.error("total==0");
            // A total of 0 is raised to 1, so the stride below is never zero and the loop always
            // advances.
            total = total + 1;
        }
        // The broadcast index is 0-based while fragments start at 1, so it is shifted by one; for
        // example, index 0, total 3 and fragmentNum 7 handle fragments 1, 4 and 7.
        index++;
        int indexExecute = index;
        while (indexExecute <= fragmentNum) {
            final int finalIndex = indexExecute;
            // Each fragment is queued on the pool with the context from
            // RequestContext.getOrCreate(), and this method does not wait for the tasks to finish.
            THREAD_POOL.execute(() -> EvalPersonListService.doSomthingForGenerate(assessPlanDyId, finalIndex), RequestContext.getOrCreate());
            indexExecute = indexExecute + total;
        }
        LOGGER.info("index:{}, total:{}", index, total);
        LOGGER.info("End EvalPersonListGenerateTask BroadcastTask");
    }

    /**
     * 逐个分片提交线程池处理
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        LOGGER.info("Start EvalPersonListGenerateTask");
        long assessPlanDyId = TjgaObjectUtils.getLongValOfObject(params.get("assessPlanDyId"));
        JSONObject jsonObject = EvalPersonListService.getShardingInfo(assessPlanDyId);
        if (jsonObject == null) {
            LOGGER.error("jsonObject==null, assessPlanDyId:{}", assessPlanDyId);
            return;
        }
        int fragmentNum = jsonObject.getIntValue("fragmentNum");
        // Every fragment from 1 to fragmentNum is queued by this one instance; with fragmentNum 0,
        // nothing runs.
        for (int index = 1; index <= fragmentNum; index++) {
            int finalIndex = index;
            THREAD_POOL.execute(() -> EvalPersonListService.doSomthingForGenerate(assessPlanDyId, finalIndex), RequestContext.getOrCreate());
        }
        LOGGER.info("End EvalPersonListGenerateTask, fragmentNum:{}", fragmentNum);
    }

    /**
     * 分片任务逻辑处理
     * @param shardingParam 分片参数，名称为分片序号
     * @throws KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> customParams, ShardingParam shardingParam) throws KDException {
        LOGGER.info("Start EvalPersonListGenerateTask ShardingTask");
        long assessPlanDyId = TjgaObjectUtils.getLongValOfObject(customParams.get("assessPlanDyId"));
        // The shard name is the sequence number given to the shard list ("1", "2", ...), and it is
        // parsed back to the fragment index; a non-numeric name throws NumberFormatException.
        int index = Integer.parseInt(shardingParam.getName());
        EvalPersonListService.doSomthingForGenerate(assessPlanDyId, index);

        LOGGER.info("End EvalPersonListGenerateTask ShardingTask, assessPlanDyId:{}, index:{}", assessPlanDyId, index);
    }

}
