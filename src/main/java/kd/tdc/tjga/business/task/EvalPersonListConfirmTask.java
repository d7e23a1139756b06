/*
 * A scheduled task that confirms the evaluation person list of assessment plans and starts
 * generation for them. Given an assessPlanDyId parameter, it processes that plan. Without one, it
 * walks every nomination not in COMPLETE status: TEMP nominations get the full flow, and others
 * only get generation dispatched. The full flow finds persons for the plan, marks the nomination
 * LIST_CONFIRMED, and then dispatches. Dispatch runs generation in place for under 100 persons, or
 * splits the plan's mid records into id-based shards, caches them and hands them to a scheduled
 * sharding job.
 */
package kd.tdc.tjga.business.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;
import kd.tdc.tjga.business.domain.service.assessplan.INominationMidDomainService;
import kd.tdc.tjga.common.enums.NominationStatusEnum;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 1. 生成测评人员名单
 */
public class EvalPersonListConfirmTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(EvalPersonListConfirmTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // 1. findPersonsByAssessPlan 通过测评计划找到相关联的测评人员名单
        // 1.1. 找到测评计划
        long assessPlanDyId = TjgaObjectUtils.getLongValOfObject(params.get("assessPlanDyId"));
        // Read from the same parameter map as the plan id; it is only logged and forwarded to the
        // sharded job's parameters.
        long nominationId = TjgaObjectUtils.getLongValOfObject(params.get("nominationId"));

        LOGGER.info("assessPlanDyId:{}, nominationId:{}", assessPlanDyId, nominationId);

        // A nonzero plan id restricts the run to that one plan; zero falls back to scanning all
        // unfinished nominations.
        if (assessPlanDyId != 0) {
            executeWithAssessPlanDy(assessPlanDyId, nominationId);
        } else {
            QFilter qFilter = new QFilter("status", "!=", NominationStatusEnum.COMPLETE.getValue());
            String properties = "id,assessplan,status";
            // 查询未完成的提名
            DynamicObject[] nominations = INominationDomainService.getInstance().queryNominations(properties, qFilter);
            for (DynamicObject nomination : nominations) {
                if (HRStringUtils.equals(nomination.getString("status"), NominationStatusEnum.TEMP.getValue())) {
                    // TEMP means the person list has not been confirmed yet, so the plan goes
                    // through find, confirm and dispatch.
                    executeWithAssessPlanDy(nomination.getLong("assessplan.id"), nomination.getLong("id"));
                } else {
                    // Other unfinished statuses skip the find and confirm steps and go straight to
                    // generation.
                    dispatchGenerateTask(nomination.getLong("assessplan.id"), nomination.getLong("id"));
                }
            }

            LOGGER.info("End EvalPersonListConfirmTask execute, nominations.length:{}", nominations.length);
        }
    }

    /**
     * Order matters: the status is set to LIST_CONFIRMED only after the persons are found, and
     * generation is dispatched only after that.
     */
    private void executeWithAssessPlanDy(long assessPlanDyId, long nominationId) {
        // 2. 通过测评计划 生成测评人员名单
        LOGGER.info("Start findPersonsByAssessPlan, assessPlanDyId:{}", assessPlanDyId);
        // This guard covers nominations scanned in execute whose plan reference resolves to id 0.
        if (assessPlanDyId == 0) {
            LOGGER.info("Cannot deal with empty assessPlanDyId, nominationId:{}", nominationId);
            return;
        }
        DynamicObject assessPlanDy = IAssessPlanDomainService.getInstance().queryAssessPlanById("", assessPlanDyId);
        // A false result ends the flow, leaving the nomination status unchanged and dispatching
        // nothing.
        if (!EvalPersonListService.findPersonsByAssessPlan(assessPlanDy)) {
            return;
        }
        LOGGER.info("End findPersonsByAssessPlan, assessPlanDyId:{}", assessPlanDyId);

        // 3. 更新测评人员名单确认 主状态为已确认
        EvalPersonListService.updateNominationMainStatus(assessPlanDyId, NominationStatusEnum.LIST_CONFIRMED);

        dispatchGenerateTask(assessPlanDyId, nominationId);

        LOGGER.info("End EvalPersonListConfirmTask, assessPlanDyId:{}", assessPlanDyId);
    }

    /**
     * The person count is the number of mid records for the plan, which is also what
     * getShareParamList pages through.
     */
    private void dispatchGenerateTask(long assessPlanDyId, long nominationId) {
        int personNum = INominationMidDomainService.getInstance().count(assessPlanDyId);
        LOGGER.info("assessPlanDyId:{}, personNum:{}", assessPlanDyId, personNum);
        // With zero persons no generation runs, but updateNominationMain is still called, so the
        // nomination status is updated for empty plans too.
        if (personNum < 100) {
            // 4. doSomthingForGenerate
            if (personNum != 0) {
                EvalPersonListService.doSomthingForGenerateAll(assessPlanDyId);
            }
            // 5. 更新测评人员名单主状态和子任务状态
            EvalPersonListService.updateNominationMain(assessPlanDyId);
        } else {
            // 人数不少于 100 时 分片调度处理
            List<ShardingParam> shareParamList = getShareParamList(assessPlanDyId);
            // The shard list is cached under the plan id before dispatch, since the generate task
            // reads its shard info from that cache.
            EvalPersonListService.putCacheWithShardingInfo(assessPlanDyId, shareParamList);

            ScheduleExecutor scheduleExecutor = new ScheduleExecutor();
            Map<String, Object> customParam = new HashMap<>(16);
            customParam.put("assessPlanDyId", assessPlanDyId);
            customParam.put("nominationId", nominationId);
            // The same job key is used for the custom parameters, the shard parameters and the
            // serial check passed to dispatch.
            scheduleExecutor.setJobCustomParams("37WF7A=MOJM0", customParam);
            scheduleExecutor.setJobShareCustomParams("37WF7A=MOJM0", shareParamList);

            scheduleExecutor.dispatch("37WFM6UJDKOI",
                    ScheduleExecutor.isSerialWithJobTask("37WF7A=MOJM0"));
        }
    }

    /**
     * Each shard is named by a 1-based sequence and valued with the id after which its rows start.
     * Shard "1" always starts at "0", and every later entry holds the largest id of one fetched
     * batch. For example, 2500 mids read in batches of 1000, 1000 and 500 give entries 2, 3 and 4,
     * each valued with that batch's largest id. The 500-row batch ends the loop.
     */
    private List<ShardingParam> getShareParamList(long assessPlanDyId) {
        // 生成分片任务数据
        // 批次 index 从 1 开始递增
        int shardingSeq = 1;
        List<ShardingParam> shareParamList = new ArrayList<>(16);
        // 第一批从0开始处理
        shareParamList.add(new ShardingParam("1", "0"));
        long oldStartId;
        long startId = 0;
        DynamicObject[] nominationMidDys;
        QFilter planFilter = new QFilter("assessol", "=", assessPlanDyId);
        do {
            oldStartId = startId;
            QFilter qFilter = new QFilter("id", ">", startId);
            qFilter.and(planFilter);
            // Each page asks for at most 1000 mids with an id above the previous page's largest,
            // restricted to this plan through "assessol".
            nominationMidDys = INominationMidDomainService.getInstance().queryNominationMids("id", new QFilter[]{qFilter}, 1000);
            // An empty page returns at once, so an exact multiple of 1000 rows ends here without
            // an extra entry.
            if (ArrayUtils.isEmpty(nominationMidDys)) {
                return shareParamList;
            }
            shardingSeq++;
            // The maximum is taken over the page rather than its last row, so the next page starts
            // after every id already read.
            startId = Stream.of(nominationMidDys)
                    .map(nominationMidDy -> nominationMidDy.getLong("id"))
                    .max(Comparator.comparing(row -> row))
                    .orElse(0L);

            // 注意：shareParamList 是从1开始的
            shareParamList.add(new ShardingParam(String.valueOf(shardingSeq), String.valueOf(startId)));
            LOGGER.info("shardingSeq:{}, startId:{}", shardingSeq, startId);
        } while (startId != 0 && startId != oldStartId && nominationMidDys.length >= 1000);
        LOGGER.info("nominationMidDys.length:{}", nominationMidDys.length);
        return shareParamList;
    }

}
