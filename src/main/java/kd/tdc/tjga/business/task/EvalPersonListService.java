/*
 * Builds the nomination list for an assessment plan in two phases and records a system promotion
 * suggestion for each person. dosomethingsSynchPlanStart first saves the plan's nomination main
 * record and dispatches a scheduled job. In the first phase, findPersonsByAssessPlan expands the
 * plan's administrative and business orgs and splits them into chunks. On two thread pools it then
 * pages through talent files, keeps people whose current grade or level lies in the plan's range
 * for their job, and stores them as TEMP intermediate records. In the second phase,
 * doSomthingForGenerate loads intermediate records (all of them, or those after a cached shard
 * start id) and moves them through INITED, EVALUATED and COMPLETE while filling person data,
 * advice and nomination entries. updateNominationMain closes the nomination once no record waits;
 * shard start ids live in an application cache keyed by plan id, and distributed locks limit runs
 * per plan or per plan shard.
 */
package kd.tdc.tjga.business.task;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tdc.tjga.eligibility.IEligibilityExtendService;
import kd.tdc.tdcs.bussiness.application.FieldMapMangerApplicationService;
import kd.tdc.tjga.business.domain.repository.AssessPlanRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;
import kd.tdc.tjga.business.domain.service.assessplan.INominationMidDomainService;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.haos.IHaosDomainService;
import kd.tdc.tjga.business.domain.service.hrpi.IHrpiDomainService;
import kd.tdc.tjga.business.domain.service.tdcs.ITdcsDomianService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.NominationMidStatusEnum;
import kd.tdc.tjga.common.enums.NominationStatusEnum;
import kd.tdc.tjga.common.enums.SysAdviceReasonEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;
import kd.tdc.tjga.common.util.DateTimeUtils;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

public class EvalPersonListService {
    private static final Log LOGGER = LogFactory.getLog(EvalPersonListService.class);

    /**
     * Outer pool for the org-chunk tasks of findPersonsByAssessPlan; those tasks block on futures
     * from UNIT_THREAD_POOL, so page work runs on a separate pool and never waits for a thread
     * that its own waiting caller holds.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("EvalPersonListService", 1, 12);
    /**
     * Fixed pool sized to twice the processor count; it runs one confirmPersonsByOrgIdsAndJob task
     * per page of talent files when a chunk pairing holds more than 1000 of them.
     */
    private static final ThreadPool UNIT_THREAD_POOL = ThreadPools.newFixedThreadPool("EvalPersonListServiceUnit", Runtime.getRuntime().availableProcessors() * 2);
    private static final long FIELD_MAP_ID = 1733373119659317248L;// 中间表到提名记录分录的字段映射ID

    /**
     * Starts the first phase by saving a new nomination main record for the plan in TEMP status
     * and then dispatching a scheduled job that carries the plan id and the new record's id. The
     * main record must exist before the later steps, because validateAssessPlanEffecttime,
     * updateNominationMain and updateNominationMainStatus all look it up by plan id.
     */
    public static void dosomethingsSynchPlanStart(DynamicObject assessPlanDy) {

        // 1.生成提名记录主表
        DynamicObject nominationDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("tjga_nomination"));
        String assessPlanName = assessPlanDy.getLocaleString("name").getLocaleValue();
        // The localized template holds a %s placeholder. Each language value is formatted with the
        // same plan name, taken from the plan's name in the current locale, so the plan name
        // appears in every language entry.
        LocaleString nameLocalString = ResManager.getLocaleString(ResManager.loadKDString("%s-员工名单", "EvalPersonListService_0", "tdc-tjga-business", new Object[0]), "EvalPersonListService_0", "tdc-tjga-business");
        nameLocalString.keySet().forEach(key -> {
            nameLocalString.put(key, String.format(Locale.ROOT, nameLocalString.get(key), assessPlanName));
        });
        nominationDy.set("name", nameLocalString);
        nominationDy.set("assessplan", assessPlanDy);
        nominationDy.set("status", NominationStatusEnum.TEMP.getValue());
        nominationDy.set("dstributestatus", "0");
        // Person and suggestion counts start at zero; updateNominationMain overwrites them from
        // the intermediate table when the plan completes.
        nominationDy.set("personnum", 0);
        nominationDy.set("syspronum", 0);
        nominationDy.set("procondition", "0");
        nominationDy.set("talorg", assessPlanDy.getLong("org.id"));
        // save returns the new record's id, which becomes the nominationId job parameter below.
        long nominationId = INominationDomainService.getInstance().save(nominationDy);

        // 异步分配分片任务
        ScheduleExecutor scheduleExecutor = new ScheduleExecutor();
        // The job receives the plan id and nomination id as custom parameters and is dispatched
        // serial or parallel, as isSerialWithJobTask reports for the same job key.
        Map<String, Object> customParam = new HashMap<>(4);
        long assessPlanDyId = assessPlanDy.getLong("id");
        customParam.put("assessPlanDyId", assessPlanDyId);
        customParam.put("nominationId", nominationId);
        scheduleExecutor.setJobCustomParams("37WF24A7LO=T", customParam);
        scheduleExecutor.dispatch("37WFJ4Q0SALF", ScheduleExecutor.isSerialWithJobTask("37WF24A7LO=T"));
        LOGGER.info("End dosomethingsSynchPlanStart, assessPlanDyId:{}", assessPlanDyId);
    }

    /**
     * @param assessPlanDy 测评方案实体
     * @return true：人员批量确定正常结束，没有异常
     */
    public static boolean findPersonsByAssessPlan(DynamicObject assessPlanDy) {

        // 1.基于测评方案的范围，查询行政组织（含下辖）集合
        DynamicObjectCollection adminorgEntry = assessPlanDy.getDynamicObjectCollection("adminorgentry");
        // Entries flagged to include subordinates are gathered as a set for expansion, while
        // unflagged entries form the list that the expanded ids are appended to.
        Set<Long> adminOrgContainSub = adminorgEntry.stream()
                .filter(dy -> dy.getBoolean("adminorgisincludesub"))
                .map(dy -> dy.getLong("adminorgvid.boid"))
                .collect(Collectors.toSet());
        List<Long> adminOrgAll = adminorgEntry.stream()
                .filter(dy -> !dy.getBoolean("adminorgisincludesub"))
                .map(dy -> dy.getLong("adminorgvid.boid"))
                .collect(Collectors.toList());
        // Orgs flagged as including subordinates are expanded into their whole subtree; the rest
        // are used as they are. Ids may repeat if a subtree overlaps an explicit org; orgIdPartition
        // drops the repeats.
        adminOrgAll.addAll(IHaosDomainService.getInstance().batchGetAllSubOrg(new ArrayList<>(adminOrgContainSub)));
        LOGGER.info("adminOrgAll.size():{}", adminOrgAll.size());

        // 2.基于测评方案的范围，查询业务组织（bos_org）集合（含下辖）
        DynamicObjectCollection businessorgEntry = assessPlanDy.getDynamicObjectCollection("businessorgentry");
        // Business orgs follow the same split. Flagged entries are expanded through
        // getBosOrgIdsContainsSub and appended to the unflagged ones, and orgIdPartition later
        // drops any repeats.
        List<Long> businessOrgContainSub = businessorgEntry.stream()
                .filter(dy -> dy.getBoolean("businessorgisincludesub"))
                .map(dy -> dy.getLong("businessorgvid.id"))
                .collect(Collectors.toList());
        List<Long> businessOrgAll = businessorgEntry.stream()
                .filter(dy -> !dy.getBoolean("businessorgisincludesub"))
                .map(dy -> dy.getLong("businessorgvid.id"))
                .collect(Collectors.toList());
        businessOrgAll.addAll(getBosOrgIdsContainsSub(businessOrgContainSub));
        LOGGER.info("businessOrgAll.size():{}", businessOrgAll.size());

        // 3.基于测评方案的范围，查询任职所得职等和职级
        DynamicObjectCollection assessrangeEntry = assessPlanDy.getDynamicObjectCollection("assessrangeentry");
        // One job id per range row; a job listed on two rows appears twice here, and
        // getRangeFromPlan keeps only the range of the later row.
        List<Long> jobIds = assessrangeEntry.stream()
                .map(dy -> dy.getLong("jobid.boid"))
                .collect(Collectors.toList());

        // 查询任职与岗位序列中设置的职等职级的关系
        Map<Long, DynamicObject> rankStandards = IRankStandardDomainService.getInstance()
                .queryRankStandardByJobIds("job,rankstdrentry,rankstdrentry.jobgradev,rankstdrentry.joblevelv", jobIds);
        // Maps each job id to the grade or level ids allowed for it. The map is empty when basedon
        // is neither level nor grade, and then confirmPersonsByOrgIdsAndJob matches no one.
        Map<Long, Set<Long>> jobGradesMap = getRangeFromPlanBasedOn(assessPlanDy, rankStandards, assessrangeEntry);
        LOGGER.info("jobGradesMap:{}", TjgaObjectUtils.toJSONString(jobGradesMap));

        // Both org lists are cut into chunks of 100, and every business chunk is paired with every
        // admin chunk. For example, 250 admin orgs and 30 business orgs give 3 × 1 = 3 tasks; an
        // empty list still yields one empty chunk, so its pairings are still submitted.
        int partitionLength = 100;
        List<List<Long>> adminOrgIdParts = orgIdPartition(adminOrgAll, partitionLength);
        List<List<Long>> businessOrgIdParts = orgIdPartition(businessOrgAll, partitionLength);

        // Sized for the full cross product of chunks, one future per pairing.
        List<Future<Boolean>> futureList = new ArrayList<>(adminOrgIdParts.size() * businessOrgIdParts.size());
        for (List<Long> businessOrgIdPart : businessOrgIdParts) {
            for (List<Long> adminOrgIdPart : adminOrgIdParts) {
                // Each pairing runs findPersonsByOrgIdsAndJob on THREAD_POOL with the current
                // request context; if submitting throws KDException, it is logged and the same
                // task is submitted once more.
                try {
                    futureList.add(THREAD_POOL.submit(() -> findPersonsByOrgIdsAndJob(businessOrgIdPart, adminOrgIdPart, assessPlanDy, jobGradesMap), RequestContext.getOrCreate()));
                } catch (KDException kdException) {
                    LOGGER.error(kdException);
                    futureList.add(THREAD_POOL.submit(() -> findPersonsByOrgIdsAndJob(businessOrgIdPart, adminOrgIdPart, assessPlanDy, jobGradesMap), RequestContext.getOrCreate()));
                }
            }
        }
        // 查询失败的分片数量
        long failCount = futureList.stream().filter(future -> {
            // The futures are awaited in order, each for up to three hours. A false result,
            // interruption, execution error or timeout counts as one failure, so the method
            // returns true only when every chunk reported success.
            try {
                return !future.get(3, TimeUnit.HOURS).booleanValue();
            } catch (InterruptedException | ExecutionException | TimeoutException exception) {
                LOGGER.error(exception);
                return true;
            }
        }).count();
        LOGGER.info("futureList.size():{}, failCount:{}", futureList.size(), failCount);
        return failCount == 0;
    }

    /**
     * Picks the level or grade field names from basedon and delegates to getRangeFromPlan; any
     * other basedon value yields an empty map rather than an error.
     */
    private static Map<Long, Set<Long>> getRangeFromPlanBasedOn(DynamicObject assessPlanDy, Map<Long, DynamicObject> rankStandards, DynamicObjectCollection assessrangeEntry) {
        String basedOn = assessPlanDy.getString("basedon");
        if (HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode())) {
            // 基于职层
            return getRangeFromPlan(rankStandards, assessrangeEntry, "joblevelv", "joblevelseq", "lowestjoblevel", "highestjoblevel");
        } else if (HRStringUtils.equals(basedOn, BasedOnEnum.GRADE.getCode())) {
            // 基于职等
            return getRangeFromPlan(rankStandards, assessrangeEntry, "jobgradev", "jobgradeseq", "lowestjobgrade", "highestjobgrade");
        }
        return Collections.emptyMap();
    }

    /**
     * Builds job id → allowed ids in two steps. First, each rank standard's entries are reduced to
     * their level or grade objects, with nulls dropped, and sorted by sequence number. Then each
     * plan range row takes the ids between its lowest and highest bounds from its job's sorted
     * list.
     */
    private static Map<Long, Set<Long>> getRangeFromPlan(Map<Long, DynamicObject> rankStandards, DynamicObjectCollection assessrangeEntry,
                                                         String rankReviewField, String seqField,
                                                         String lowField, String highField) {
        // 查询任职与岗位序列中设置的职层/职等集合，按顺序号排序
        Map<Long, List<DynamicObject>> jobGradeRangeMap = rankStandards.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue()
                        .getDynamicObjectCollection("rankstdrentry").stream()
                        // 取职层或职等
                        .map(rankStdAblDy -> rankStdAblDy.getDynamicObject(rankReviewField))
                        // 过滤掉 null 对象
                        .filter(Objects::nonNull)
                        // 按职层或职等排序
                        .sorted(Comparator.comparing(jobGrade -> jobGrade.getInt(seqField)))
                        .collect(Collectors.toList())));

        Map<Long, Set<Long>> jobGradesMap = new HashMap<>(16);
        // A range row whose job has no rank standard gets an empty set, because getJobGradeIds
        // returns empty for a null list. A later row for the same job overwrites the set of an
        // earlier one.
        for (DynamicObject assessrange : assessrangeEntry) {
            DynamicObject lowestJobgrade = assessrange.getDynamicObject(lowField);
            DynamicObject highestJobgrade = assessrange.getDynamicObject(highField);
            long jobId = assessrange.getLong("jobid.boid");
            List<DynamicObject> jobGradeRange = jobGradeRangeMap.get(jobId);
            Set<Long> jobGradeIds = getJobGradeIds(lowestJobgrade, highestJobgrade, jobGradeRange, seqField);
            jobGradesMap.put(jobId, jobGradeIds);
        }
        return jobGradesMap;
    }

    /**
     * Handles one business-chunk and admin-chunk pairing. It returns TRUE when there are no talent
     * files or when all page tasks succeed; any throwable is logged and turns into FALSE, which
     * findPersonsByAssessPlan counts as a failed chunk.
     */
    private static Boolean findPersonsByOrgIdsAndJob(List<Long> businessOrgIdPart, List<Long> adminOrgIdPart, DynamicObject assessPlanDy, Map<Long, Set<Long>> jobGradesMap) {
        try {
            // 1.查询组织范围内的人才档案数量
            int totalCount = ITdcsDomianService.getInstance().countTalentFileInfo(businessOrgIdPart, adminOrgIdPart);
            if (totalCount == 0) {
                return Boolean.TRUE;
            }
            // Up to 1000 files are read in one query with no start id and processed on the calling
            // thread, without using the inner pool.
            if (totalCount <= 1000) {
                List<Map<String, Object>> talentfileInfoMaps = ITdcsDomianService.getInstance().queryTalentFileInfo(businessOrgIdPart, adminOrgIdPart, null, 1000);
                confirmPersonsByOrgIdsAndJob(assessPlanDy, talentfileInfoMaps, jobGradesMap);
                LOGGER.info("End findPersonsByOrgIdsAndJob, totalCount:{}", totalCount);
                return Boolean.TRUE;
            }

            LOGGER.info("totalCount:{}", totalCount);
            // 大于 1000 时才改为每次最多取 1000 条的多线程
            List<Future<Boolean>> futureList = new ArrayList<>(16);
            // Larger sets are read page by page: each query passes the largest id seen so far as
            // startId with a page size of 1000, and each page is handed to UNIT_THREAD_POOL.
            long startId = 0;
            while (true) {
                long oldStartId = startId;
                List<Map<String, Object>> talentfileInfoMaps = ITdcsDomianService.getInstance().queryTalentFileInfo(businessOrgIdPart, adminOrgIdPart, startId, 1000);
                if (CollectionUtils.isEmpty(talentfileInfoMaps)) {
                    LOGGER.info("talentfileInfoMaps isEmpty");
                    break;
                }
                // talentfileInfoMaps is a fresh list on every loop pass, so each submitted task
                // keeps its own page while the loop fetches the next.
                futureList.add(UNIT_THREAD_POOL.submit(() -> confirmPersonsByOrgIdsAndJob(assessPlanDy, talentfileInfoMaps, jobGradesMap), RequestContext.getOrCreate()));

                // The largest id in this page becomes the start of the next query; an empty id
                // column maps to 0, which ends the loop below.
                startId = talentfileInfoMaps.stream()
                        .map(talentfileInfo -> TjgaObjectUtils.getLongValOfObject(talentfileInfo.get("id")))
                        .max(Comparator.comparing(row -> row))
                        .orElse(0L);

                // Paging stops on a short page, a zero id or an id that did not advance; the last
                // check keeps a repeated page from looping forever. For example, if 2500 files
                // come back as pages of 1000, 1000 and 500, the 500-row page is submitted and then
                // ends the loop, giving three tasks.
                if (startId == 0 || startId == oldStartId || talentfileInfoMaps.size() < 1000) {
                    LOGGER.info("startId == 0L || startId == oldStartId, talentfileInfoMaps.size():{}", talentfileInfoMaps.size());
                    break;
                }
            }

            LOGGER.info("futureList.size():{}", futureList.size());
            // Each page task is awaited up to 120 seconds in order. False results, execution
            // errors and timeouts each count as one failure, so the pairing succeeds only when all
            // pages did.
            long failCount = futureList.stream().filter(future -> {
                try {
                    return !future.get(120, TimeUnit.SECONDS).booleanValue();
                } catch (InterruptedException | ExecutionException | TimeoutException exception) {
                    LOGGER.error(exception);
                    return true;
                }
            }).count();
            LOGGER.info("failCount:{}", failCount);
            return failCount == 0;
        } catch (Throwable exception) {
            LOGGER.error(exception);
            LOGGER.error("Fail findPersonsByOrgIdsAndJob:{}", exception.getMessage());
        }
        return Boolean.FALSE;
    }

    /**
     * Keeps the talent files whose employee's current job has an allowed id set that contains the
     * employee's grade (grade-based plans) or level (all others), and writes them to the
     * intermediate table. Employees absent from empjobrelMap drop out, because the loop walks that
     * map. The method returns TRUE unless an exception escapes.
     */
    private static Boolean confirmPersonsByOrgIdsAndJob(DynamicObject assessPlanDy, List<Map<String, Object>> talentfileInfoMaps, Map<Long, Set<Long>> jobGradesMap) {

        LOGGER.info("core cpu processor:{}", Runtime.getRuntime().availableProcessors());
        LOGGER.info("talentfileInfoMaps.size():{}", talentfileInfoMaps.size());
        // 获取任职信息
        IHrpiDomainService hrpiDomainService = IHrpiDomainService.getInstance();
        List<Long> employeeIds = talentfileInfoMaps.stream()
                .map(talentfileInfo -> TjgaObjectUtils.getLongValOfObject(talentfileInfo.get("employee")))
                .collect(Collectors.toList());
        Map<Long, Map<String, Object>> empjobrelMap = hrpiDomainService.getEmpjobrelByEmployeeIds(employeeIds);
        LOGGER.info("empjobrelMap.size():{}", empjobrelMap.size());
        Map<Long, Map<String, Object>> fitPersonMap = new HashMap<>(16);
        for (Map.Entry<Long, Map<String, Object>> entry : empjobrelMap.entrySet()) {

            // 判断是否满足提名范围的职层/职级
            Map<String, Object> personInfo = entry.getValue();
            Long jobId = TjgaObjectUtils.getLongValOfObject(personInfo.get("job_id"));
            // 根据任职所得职级查询任职范围内的职级集合
            Set<Long> jobGradeIds = jobGradesMap.get(jobId);
            // A job outside the plan range, or one whose range came out empty, excludes the
            // person.
            if (CollectionUtils.isEmpty(jobGradeIds)) {
                LOGGER.warn("confirmPersonsByOrgIdsAndJob.jobGradeIds.isempty,jobId:{}", jobId);
                continue;
            }

            // 获取测评计划的范围
            String personInfoField = HRStringUtils.equals(assessPlanDy.getString("basedon"), BasedOnEnum.GRADE.getCode())
                    ? "jobgrade_id" : "joblevel_id";
            Long jobGradeId = TjgaObjectUtils.getLongValOfObject(personInfo.get(personInfoField));
            if (jobGradeIds.contains(jobGradeId)) {
                fitPersonMap.put(entry.getKey(), entry.getValue());
            } else {
                LOGGER.info("jobId:{}, jobGradeId:{}", jobId, jobGradeId);
            }
        }
        LOGGER.info("confirmPersonsByOrgIdsAndJob.beforePutPersonListToMid,fitPersonMap:{}", fitPersonMap.size());
        putPersonListToMid(assessPlanDy, fitPersonMap, talentfileInfoMaps);
        return Boolean.TRUE;
    }

    /**
     * Creates one TEMP intermediate record for each talent file whose employee is in fitPersonMap
     * and has no stored record for this plan yet. That way, rerunning a chunk does not store the
     * same employee twice; all new records are saved in one call.
     */
    private static void putPersonListToMid(DynamicObject assessPlanDy, Map<Long, Map<String, Object>> fitPersonMap, List<Map<String, Object>> talentfileInfoMaps) {

        long assessPlanId = assessPlanDy.getLong("id");

        // 去除本次未开始任务已存在的实体数据，防止重复执行
        String basedOn = assessPlanDy.getString("basedon");
        List<Long> employeeIds = new ArrayList<>(fitPersonMap.keySet());
        INominationMidDomainService nominationMidDomainService = INominationMidDomainService.getInstance();

        // Existing rows are looked up only for this batch's fitting employees, not for the whole
        // plan.
        DynamicObject[] nominationMidDBs = nominationMidDomainService.queryNominationMids(employeeIds, assessPlanId, "");
        Set<Long> employeeIdDBs = ArrayUtils.isEmpty(nominationMidDBs)
                ? new HashSet<>()
                : Stream.of(nominationMidDBs).map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());

        // 保存提名人员中间表
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (Map<String, Object> talentfileInfo : talentfileInfoMaps) {
            long employeeId = TjgaObjectUtils.getLongValOfObject(talentfileInfo.get("employee"));
            Map<String, Object> personInfo = fitPersonMap.get(employeeId);
            // A null here means the employee was filtered out by confirmPersonsByOrgIdsAndJob or
            // had no job relation data.
            if (personInfo == null) {
                LOGGER.warn("personInfo == null, employeeId：{}", employeeId);
                continue;
            }
            if (employeeIdDBs.contains(employeeId)) {
                LOGGER.info("employeeIdDBs contains, employeeId：{}", employeeId);
                continue;
            }

            DynamicObject nominationMidDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("tjga_nominationmid"));
            nominationMidDy.set("person", employeeId);
            nominationMidDy.set("assessol", assessPlanId);
            // The talent file link takes the file's sourcevid value; current job, grade and level
            // come from the job relation row.
            nominationMidDy.set("talentfile", talentfileInfo.get("sourcevid"));
            nominationMidDy.set("currjob", personInfo.get("job_id"));
            nominationMidDy.set("currjobgrade", personInfo.get("jobgrade_id"));
            nominationMidDy.set("currjoblevel", personInfo.get("joblevel_id"));

            Date gradeStartDate = TjgaObjectUtils.getDateValOfObject(personInfo.get("startdate"));
            Date deadlineDate = assessPlanDy.getDate("deadline");
            // Duration is filled only when a grade start date exists and lies before the plan
            // deadline. It is the year difference to the deadline, stored in levelduration for
            // level-based plans and in positiongradeage otherwise; any other case leaves both
            // fields unset.
            if (gradeStartDate != null && HRDateTimeUtils.dayBefore(gradeStartDate, deadlineDate)) {

                BigDecimal yearDiff = DateTimeUtils.getYearDiff(gradeStartDate, deadlineDate);
                String durationField = HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode())
                        ? "levelduration" : "positiongradeage";
                nominationMidDy.set(durationField, yearDiff);
            }
            nominationMidDy.set("status", NominationMidStatusEnum.TEMP.getValue());
            collection.add(nominationMidDy);
        }
        // An empty collection is passed when nothing new fits in this batch.
        nominationMidDomainService.save(collection);
    }

    /**
     * Returns the ids of the sorted grades or levels that lie between the two bounds, inclusive.
     * Bounds compare by sequence number, and on a bound's own sequence the id breaks ties. With
     * lowest at seq 2/id 50 and highest at seq 4/id 80, seq 2/id 40 is left out, seq 2/id 60 is
     * kept, every seq 3 is kept and seq 4/id 90 is left out. A null list or bound gives an empty
     * set, and a lowest seq above the highest seq matches nothing.
     */
    private static Set<Long> getJobGradeIds(DynamicObject lowestJobgrade, DynamicObject highestJobgrade, List<DynamicObject> jobGradeRange, String seqField) {
        if (jobGradeRange == null) {
            LOGGER.info("jobGradeRange == null");
            return new HashSet<>();
        }

        Set<Long> result = Sets.newHashSetWithExpectedSize(jobGradeRange.size());
        if (lowestJobgrade == null || highestJobgrade == null) {
            LOGGER.info("lowestJobgrade==null || highestJobgrade==null");
            return new HashSet<>();
        }

        int lowestSeq = lowestJobgrade.getInt(seqField);
        int highestSeq = highestJobgrade.getInt(seqField);
        long lowestJobgradeId = lowestJobgrade.getLong("id");
        long highestJobgradeId = highestJobgrade.getLong("id");
        for (DynamicObject jobgrade : jobGradeRange) {
            int jobgradeseq = jobgrade.getInt(seqField);
            long jobgradeId = jobgrade.getLong("id");

            boolean skip = jobgradeseq < lowestSeq || jobgradeseq > highestSeq
                    || (jobgradeseq == lowestSeq && jobgradeId < lowestJobgradeId)
                    || (jobgradeseq == highestSeq && jobgradeId > highestJobgradeId);
            if (skip) {
                continue;
            }
            result.add(jobgrade.getLong("id"));
        }
        return result;
    }

    /**
     * Always returns at least one chunk: 100 or fewer distinct ids, including none, form a single
     * chunk. For example, 250 distinct ids give chunks of 100, 100 and 50.
     */
    private static List<List<Long>> orgIdPartition(List<Long> orgIdAll, int partitionLength) {
        List<List<Long>> orgIdParts = new ArrayList<>(16);
        // Each org lands in one chunk only, so no two concurrent chunks list the same persons.
        orgIdAll = orgIdAll.stream().distinct().collect(Collectors.toList());
        if (orgIdAll.size() > partitionLength) {
            orgIdParts = Lists.partition(orgIdAll, partitionLength);
        } else {
            orgIdParts.add(orgIdAll);
        }
        return orgIdParts;
    }

    /**
     * Expands business org ids to their subordinates through the platform org service; the result
     * is appended to the unflagged business orgs in findPersonsByAssessPlan.
     */
    public static List<Long> getBosOrgIdsContainsSub(List<Long> bosOrgIds) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // 34：查询下级组织所用的业务职能类型
        return orgService.getAllSubordinateOrgs(34L, bosOrgIds, true);
    }

    // 查询计划的全部中间表数据，生成提名记录
    public static void doSomthingForGenerateAll(long assessPlanDyId) {
        LOGGER.info("Satrt doSomthingForGenerateAll, assessPlanDyId:{}", assessPlanDyId);
        // The lock key covers the whole plan, so a second caller that cannot take the lock logs
        // and returns without work. Errors are logged, not rethrown, and the lock is closed in
        // finally. Unlike the sharded variant, this path does not call updateNominationMain.
        String lockKey = "tjga_generate_" + assessPlanDyId;
        DLock dlock = DLock.create(lockKey);
        if (dlock.tryLock()) {
            try {
                DynamicObject[] nominationMidDys = INominationMidDomainService.getInstance().queryNominationMids(assessPlanDyId, "");
                doSomthingForGenerate(assessPlanDyId, nominationMidDys);
            } catch (Throwable throwable) {
                LOGGER.error(throwable);
            } finally {
                dlock.close();
            }
        } else {
            LOGGER.info("Fail to lock, assessPlanDyId:{}, lockKey:{}", assessPlanDyId, lockKey);
        }
        LOGGER.info("End doSomthingForGenerateAll, assessPlanDyId:{}", assessPlanDyId);
    }

    // 分批查询员工的提名信息，生成人员库
    public static void doSomthingForGenerate(long assessPlanDyId, int shardingIndex) {
        LOGGER.info("V1 Satrt doSomthingForGenerate, assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
        // The key adds the shard index, so different shards of one plan can run at the same time
        // while each shard runs once at a time.
        String lockKey = "tjga_generate_" + assessPlanDyId + "_" + shardingIndex;
        DLock dlock = DLock.create(lockKey);
        if (dlock.tryLock()) {
            try {
                // The shard's start id comes from the cache that putCacheWithShardingInfo wrote. A
                // missing plan entry or shard key ends the call, and the finally block still
                // closes the lock.
                JSONObject shardingInfo = getShardingInfo(assessPlanDyId, shardingIndex);
                if (shardingInfo == null) {
                    LOGGER.info("shardingInfo==null,assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
                    return;
                }
                // The cached value is read as a string and converted to a long before it is used
                // as a filter bound.
                long startId = TjgaObjectUtils.getLongValOfObject(shardingInfo.getString("startId"));

                LOGGER.info("assessPlanDyId:{}, startId:{}", assessPlanDyId, startId);
                // Loads this plan's intermediate records with ids above the shard start, passing
                // 1000 as the count argument, so each shard covers the records after its own start
                // id.
                QFilter planFilter = new QFilter("assessol", "=", assessPlanDyId);
                QFilter qFilter = new QFilter("id", ">", startId);
                DynamicObject[] nominationMidDys = INominationMidDomainService.getInstance().queryNominationMids("", new QFilter[]{planFilter, qFilter}, 1000);
                doSomthingForGenerate(assessPlanDyId, nominationMidDys);
                // Runs after every shard but finalizes only once no record of the plan is still
                // waiting, so in effect the last shard to finish closes the nomination.
                updateNominationMain(assessPlanDyId);
            } catch (Throwable throwable) {
                LOGGER.error(throwable);
                LOGGER.error("throwable.getMessage:{}", throwable.getMessage());
            } finally {
                dlock.close();
            }
        } else {
            LOGGER.info("V1 Fail to lock, assessPlanDyId:{}, shardingIndex:{}, lockKey:{}", assessPlanDyId, shardingIndex, lockKey);
        }
        LOGGER.info("V1 End doSomthingForGenerate, assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
    }

    /**
     * Runs three steps in order: prepareData fills person data and sets INITED, doEvaluating sets
     * the advice and EVALUATED, and validateAssessPlanEffecttime writes nomination entries and
     * sets COMPLETE. An empty array stops here, which the later steps need because they read
     * element 0.
     */
    public static void doSomthingForGenerate(long assessPlanDyId, DynamicObject[] nominationMidDys) {
        if (HRArrayUtils.isEmpty(nominationMidDys)) {
            LOGGER.info("nominationMidDys isEmpty");
            return;
        }

        // 准备测评要素
        prepareData(nominationMidDys);
        // 测评
        doEvaluating(assessPlanDyId, nominationMidDys);
        validateAssessPlanEffecttime(nominationMidDys);
    }

    // 数据准备
    private static void prepareData(DynamicObject[] nominationMidDys) {
        // Two id lists are used: employee ids for the assignment and service-age lookups, and
        // talent-file person ids for the birthday and education lookups.
        List<Long> employeeIds = Stream.of(nominationMidDys)
                .map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        // All records are taken to belong to one plan; the deadline of the first record's plan
        // applies to every record.
        Date deadlineDate = nominationMidDys[0].getDynamicObject("assessol").getDate("deadline");

        List<Long> personIds = Stream.of(nominationMidDys)
                .map(dy -> TjgaObjectUtils.getLongValOfObject(dy.get("talentfile.person")))
                .collect(Collectors.toList());

        IHrpiDomainService hrpiDomainService = IHrpiDomainService.getInstance();
        // 主任职
        Map<Long, DynamicObject> mainEmpposorgrels = hrpiDomainService.getEmpposorgrelByEmployeeIds(employeeIds, "employee,adminorg");

        // 查询员工附加信息，批量查询员工出生日期
        Map<Long, Map<String, Object>> personNonProps = hrpiDomainService.getPersonNonPropByPersonIds(personIds);

        // 分部工龄
        Map<Long, Map<String, Object>> serviceAgeMap = hrpiDomainService.listPersonServiceAge("employee", employeeIds, deadlineDate, "");

        // 最高学历
        Map<Long, Long> highestEducations = hrpiDomainService.getHighestEducationByPersonIds(personIds);

        for (DynamicObject nominationMidDy : nominationMidDys) {
            Long employeeId = nominationMidDy.getLong("person.id");
            Long personId = TjgaObjectUtils.getLongValOfObject(nominationMidDy.get("talentfile.person"));

            // 主任职
            DynamicObject mainEmpposorgrel = mainEmpposorgrels.get(employeeId);
            // Records with no main assignment keep whatever adminorg they already hold.
            if (mainEmpposorgrel != null) {
                nominationMidDy.set("adminorg", mainEmpposorgrel.getLong("adminorg.id"));
            }

            // 查询员工附加信息
            Map<String, Object> personNonProp = personNonProps.get(personId);

            Map<String, Object> serviceAge = serviceAgeMap.get(employeeId);
            // companyWorkAge and socialWorkAge come from the same service-age row. A missing or
            // empty row gives null, which computeDateWithDdl turns into zero.
            BigDecimal empServiceLengthCurrent = (serviceAge == null || serviceAge.isEmpty()) ? null : (BigDecimal) serviceAge.get("companyWorkAge");

            BigDecimal servicelength = computeDateWithDdl(empServiceLengthCurrent);
            nominationMidDy.set("divisionage", servicelength);

            // 计算年龄
            Date birthday = personNonProp == null ? null : (Date) personNonProp.get("birthday");
            if (birthday != null && HRDateTimeUtils.dayBefore(birthday, deadlineDate)) {
                // Age is in whole years, using integer division of the months between birthday and
                // deadline, so 371 months gives 30. No age is set when the birthday is missing or
                // not before the deadline.
                nominationMidDy.set("age", DateTimeUtils.getMonths(birthday, deadlineDate, false) / 12);
            }

            BigDecimal serviceLengthCurrent = (serviceAge == null || serviceAge.isEmpty()) ? null : (BigDecimal) serviceAge.get("socialWorkAge");
            BigDecimal serviceLength = computeDateWithDdl(serviceLengthCurrent);
            nominationMidDy.set("servicelen", serviceLength);

            // 获取最高学历
            nominationMidDy.set("diploma", highestEducations.get(personId));
            // INITED is set before the extension hook runs, so a plugin sees records already
            // marked as prepared.
            nominationMidDy.set("status", NominationMidStatusEnum.INITED.getValue());
        }

        // The extension plugin can adjust the prepared records through callReplace before all of
        // them are saved in one batch.
        PluginProxy<IEligibilityExtendService> pluginProxy = PluginProxy.create(null,
                IEligibilityExtendService.class, "kd.sdk.tdc.tjga.eligibility.IEligibilityExtendService", null);
        pluginProxy.callReplace(plugin -> {
            plugin.prepareData(nominationMidDys);
            return null;
        });
        INominationMidDomainService.getInstance().save(nominationMidDys);
    }

    /**
     * 工龄为空或为负值时取0，否则原值返回
     */
    private static BigDecimal computeDateWithDdl(BigDecimal length) {
        // 为空时取0
        if (length == null) {
            return BigDecimal.ZERO;
        }

        // 为负值时取0
        if (BigDecimal.ZERO.compareTo(length) > 0) {
            // For example, -0.5 becomes 0, while 3.2 is returned unchanged.
            length = BigDecimal.ZERO;
        }
        return length;
    }

    /**
     * Resolves one user per administrative org. For each org it takes the first listed charge
     * person, or, when several are listed, the first whose position type id equals 1010, and then
     * looks up user info for all chosen persons in one call. Orgs with no charge person or no user
     * info are missing from the result, which validateAssessPlanEffecttime reads by org id.
     */
    private static Map<Long, Map<String, Object>> getChargePersonByOrgId(Set<Long> orgIds, Date queryDate) {
        Map<Long, Long> chargePersonMap = new HashMap<>(orgIds.size());
        Map<Long, List<Map<String, Object>>> rpcDataMap = IHrpiDomainService.getInstance().queryChargePersonByOrgId(new ArrayList<>(orgIds), queryDate);
        LOGGER.info("getChargePersonByOrgId.rpcDataMap:{}", rpcDataMap);
        for (Map.Entry<Long, List<Map<String, Object>>> entry : rpcDataMap.entrySet()) {
            List<Map<String, Object>> personInfos = entry.getValue();
            if (CollectionUtils.isEmpty(personInfos)) {
                LOGGER.info("entry.getKey():{}, personInfos is Empty", entry.getKey());
                continue;
            }

            Map<String, Object> personInfo;

            // personInfos size: 1, or more
            personInfo = personInfos.get(0);
            LOGGER.info("getChargePersonByOrgId.personInfo:{}", personInfo);

            // personInfos size: more，优先取岗位类型为 1010 的负责人
            if (personInfos.size() > 1) {
                // For example, a list [P1 with type 1000, P2 with type 1010] picks P2; if no entry
                // has 1010, P1 stays.
                personInfo = personInfos.stream()
                        .filter(info -> TjgaObjectUtils.getLongValOfObject(info.get("postype.id")) == 1010)
                        .findFirst().orElse(personInfo);
            }

            // Only the chosen person's id is kept per org; user info is fetched for all of them
            // together below.
            chargePersonMap.put(entry.getKey(), TjgaObjectUtils.getLongValOfObject(personInfo.get("person")));
        }
        LOGGER.info("getChargePersonByOrgId.chargePersonMap:{}", chargePersonMap);
        List<Long> personIds = new ArrayList<>(chargePersonMap.values());
        Map<Long, Map<String, Object>> userInfosMap = IHrpiDomainService.getInstance().getUserInfosById("person", personIds);
        Map<Long, Map<String, Object>> result = new HashMap<>(orgIds.size());
        for (Map.Entry<Long, Long> entry : chargePersonMap.entrySet()) {
            Map<String, Object> userInfo = userInfosMap.get(entry.getValue());
            if (CollectionUtils.isEmpty(userInfo)) {
                LOGGER.info("entry:{}, userInfo is Empty", entry);
                continue;
            }
            result.put(entry.getKey(), userInfo);
        }
        return result;
    }

    // 测评，系统建议
    private static void doEvaluating(long assessPlanDyId, DynamicObject[] nominationMidDys) {
        // 1.系统建议方案计算

        // 基于职层仍是基于职等
        boolean isBasedOnGrade = getBasedOn(assessPlanDyId);
        // The plan's basedon is read again from the repository. The field names below switch
        // between grade and level variants, so one evaluation path serves both kinds of plan.
        String rankRevField = isBasedOnGrade ? "jobgradev" : "joblevelv";
        String seqField = isBasedOnGrade ? "jobgradeseq" : "joblevelseq";
        String sysField = isBasedOnGrade ? "sysjobgrade" : "sysjoblevel";
        String currField = isBasedOnGrade ? "currjobgrade" : "currjoblevel";
        String eligibilityField = isBasedOnGrade ? "jobgradevid.id" : "joblevelvid.id";
        // When a person already holds the highest grade of the job's sequence, the advice is the
        // keep variant together with the matching highest reason.
        SysAdviceReasonEnum highestEnum = isBasedOnGrade ? SysAdviceReasonEnum.GRADE_HIGHTEST : SysAdviceReasonEnum.LEVEL_HIGHTEST;
        SysProAdviceEnum sysProAdviceEnum = isBasedOnGrade ? SysProAdviceEnum.APPLY_TYPE_KEEP_GRADE : SysProAdviceEnum.APPLY_TYPE_KEEP_LEVEL;

        // 基于岗位信息，获取岗位序列设置的条件规则
        List<Long> jobIds = Stream.of(nominationMidDys)
                .map(dy -> dy.getLong("currjob.id")).collect(Collectors.toList());
        // Rank standards are fetched by each record's current job, so both the next-grade step and
        // the condition rules follow the current job's sequence.
        Map<Long, DynamicObject> rankStandards = IRankStandardDomainService.getInstance()
                .queryRankStandardByJobIds("", jobIds);

        // 查询条件规则明细信息
        List<Long> eligibilityIds = rankStandards.values().stream()
                .map(dy -> dy.getLong("eligilibityv.id"))
                .collect(Collectors.toList());

        Map<Long, DynamicObject> eligibilitys = IEligibilityDomainService.getInstance()
                .queryEligibilitysById("", eligibilityIds);

        // 获取当前任职的岗位，其所在岗位序列中设置的职级集合
        Map<Long, List<DynamicObject>> jobGradesMap = rankStandards.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue()
                        .getDynamicObjectCollection("rankstdrentry").stream()
                        // 取职层或职等
                        .map(rankStdAblDy -> rankStdAblDy.getDynamicObject(rankRevField))
                        // 过滤掉 null 对象
                        .filter(Objects::nonNull)
                        // 按职层或职等排序
                        .sorted(Comparator.comparing(jobGrade -> jobGrade.getInt(seqField)))
                        .collect(Collectors.toList())));

        // Order matters here. setSysProAdvice keeps the first advice written on a record, so
        // advice set by setSysJobgrade (no sequence, already highest, grade not found) outlasts
        // anything the condition checks set later.
        setSysJobgrade(nominationMidDys, jobGradesMap, sysField, currField, highestEnum, sysProAdviceEnum);

        // 2.基于条件规则计算提名人员的流程建议
        for (DynamicObject nominationMidDy : nominationMidDys) {
            // 3.完善值
            completeNominationMidValue(nominationMidDy, rankStandards, eligibilitys, sysField, currField, rankRevField, eligibilityField);
        }

        // 按评测条件分组
        Map<Long, List<DynamicObject>> nominationMidGroups = Stream.of(nominationMidDys)
                .collect(Collectors.groupingBy(dy -> dy.getLong("eligibilityentry.id")));
        // Records are grouped by their condition-rule entry, so each group costs one filter query
        // per channel. A group whose first record has no entry is skipped and keeps the advice set
        // earlier.
        INominationMidDomainService nominationMidDomainService = INominationMidDomainService.getInstance();
        for (List<DynamicObject> nominationMidGroup : nominationMidGroups.values()) {
            computeSingleSysProAdviceWithEligibility(nominationMidGroup, nominationMidDomainService, sysField, currField, sysProAdviceEnum);
        }
        // One save writes the advice, suggested grade, links and EVALUATED status of all records.
        nominationMidDomainService.save(nominationMidDys);
    }

    /**
     * Returns true for every basedon value except level, so an unset value counts as grade here,
     * while getRangeFromPlanBasedOn returns an empty range for it.
     */
    private static boolean getBasedOn(long assessPlanId) {
        DynamicObject assessPlanDy = AssessPlanRepository.queryAssessPlanById("basedon", assessPlanId);
        String basedOn = assessPlanDy.getString("basedon");
        return !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
    }

    /**
     * Marks the record EVALUATED and links the rank standard version, the review form and the
     * matching condition-rule entry, all looked up by the suggested grade in sysField rather than
     * the current one. Each missing link (no rank standard, no condition rule, no entries, no
     * entry for that grade) sets OTHER/NO_CONDITION, which has no effect if advice was already
     * written.
     */
    private static void completeNominationMidValue(DynamicObject nominationMidDy, Map<Long, DynamicObject> rankStandards, Map<Long, DynamicObject> eligibilities,
                                                   String sysField, String currField, String rankRevField, String eligibilityField) {
        nominationMidDy.set("status", NominationMidStatusEnum.EVALUATED.getValue());

        Long jobId = nominationMidDy.getLong("currjob.id");
        long jobGradeId = nominationMidDy.getLong(sysField + ".id");

        DynamicObject rankStandard = rankStandards.get(jobId);
        if (rankStandard == null) {
            setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField);
            return;
        }
        nominationMidDy.set("rankstdv", TjgaObjectUtils.getVId(rankStandard));

        // 通过当前提名职级，查询岗位序列的评定表单信息
        // 并设置到评定项ID字段
        DynamicObjectCollection rankStdEntry = rankStandard.getDynamicObjectCollection("rankstdrentry");
        // The review form comes from the rank standard row of the suggested grade; 0 is stored
        // when no row matches.
        Long reviewFormVId = rankStdEntry.stream()
                .filter(dy -> jobGradeId == dy.getLong(rankRevField + ".id"))
                .map(dy -> dy.getLong("reviewformv.id"))
                .findFirst().orElse(0L);
        nominationMidDy.set("reviewformv", reviewFormVId);

        Long eligibilityId = rankStandard.getLong("eligilibityv.id");
        DynamicObject eligibility = eligibilities.get(eligibilityId);
        if (eligibility == null) {
            setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField);
            return;
        }

        DynamicObjectCollection eligibilityentry = eligibility.getDynamicObjectCollection("eligibilityentry");
        if (CollectionUtils.isEmpty(eligibilityentry)) {
            LOGGER.info("eligibilityentry isEmpty, eligibilityId:{}", eligibilityId);
            setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField);
            return;
        }

        // 通过上面已获取的岗位序列设置的职级 jobGradeId，查询条件规则中是否有配置此晋级条件
        // 并设置到条件规则明细字段
        DynamicObject entryData = eligibilityentry.stream()
                .filter(dy -> jobGradeId == dy.getLong(eligibilityField))
                .findFirst().orElse(null);
        if (entryData == null) {
            List<Long> entryDGradeIds = eligibilityentry.stream().map(dy -> dy.getLong(eligibilityField)).collect(Collectors.toList());
            LOGGER.info("entryData == null, jobGradeId:{}, entryDGradeIds:{}", jobGradeId, entryDGradeIds);
            setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField);
            return;
        }
        // Only records that reach this line get an entry, and doEvaluating uses that entry as the
        // grouping key.
        nominationMidDy.set("eligibilityentry", entryData);
    }

    /**
     * Evaluates one group against the channel configuration of its shared entry. Employees who
     * match the common-channel filter get UP with PASS_COMMON, and computeGreenChannel handles the
     * rest. If the common channel is missing or builds no filter, the whole group gets
     * OTHER/NO_CONDITION and the green channel is not checked.
     */
    private static void computeSingleSysProAdviceWithEligibility(List<DynamicObject> nominationMidGroup, INominationMidDomainService nominationMidDomainService,
                                                                 String sysField, String currField, SysProAdviceEnum sysProAdviceEnum) {
        List<Long> employeeIds = nominationMidGroup.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        DynamicObject gradeEntryData = nominationMidGroup.get(0).getDynamicObject("eligibilityentry");
        // The first record stands for the whole group, since all of its records share the same
        // entry id.
        if (TjgaObjectUtils.isEmpty(gradeEntryData)) {
            LOGGER.info("gradeEntryData isEmpty");
            return;
        }

        // 查询条件规则明细的实际配置
        DynamicObjectCollection realablconentry = gradeEntryData.getDynamicObjectCollection("realablconentry");
        // Channel rows are keyed by their channel value; when two rows share a value, the later
        // one is kept.
        Map<String, DynamicObject> realablconsMap = realablconentry.stream().collect(Collectors.toMap(dy -> dy.getString("channel"), dy -> dy, (oldValue, newValue) -> newValue));

        // 常规条件
        // 普通渠道 QFilter
        DynamicObject commonChannelDy = realablconsMap.get("1");
        String ruleCondition = commonChannelDy == null ? null : commonChannelDy.getString("rulecondition_tag");
        List<QFilter> qFilters = getQFilterFromConditionStr(ruleCondition);
        if (CollectionUtils.isEmpty(qFilters)) {
            nominationMidGroup.forEach(nominationMidDy -> setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField));
            return;
        }
        Set<Long> fitEmployeeIds = nominationMidDomainService.queryNominationMidPersonByQFilter("person", employeeIds, qFilters);
        for (DynamicObject nominationMid : nominationMidGroup) {
            Long employeeId = nominationMid.getLong("person.id");
            // Employees who do not match stay without advice here and are handled by
            // computeGreenChannel.
            if (fitEmployeeIds.contains(employeeId)) {
                setSysProAdvice(nominationMid, SysProAdviceEnum.APPLY_TYPE_UP, SysAdviceReasonEnum.PASS_COMMON, sysField, currField);
            }
        }

        computeGreenChannel(realablconsMap, nominationMidGroup, fitEmployeeIds, employeeIds, sysField, currField, sysProAdviceEnum);
    }

    /**
     * 绿色通道
     */
    private static void computeGreenChannel(Map<String, DynamicObject> realablconsMap, List<DynamicObject> nominationMidGroup,
                                            Set<Long> fitEmployeeIds, List<Long> employeeIds, String sysField, String currField, SysProAdviceEnum sysProAdviceEnum) {
        // 绿色通道
        DynamicObject greenChannelDy = realablconsMap.get("2");
        // A missing green channel, or one with no filter, gives every record that has no advice
        // yet the keep advice with NO_PASS.
        List<QFilter> greenFilters = getFitGreenFilters(greenChannelDy);
        if (CollectionUtils.isEmpty(greenFilters)) {
            nominationMidGroup.forEach(nominationMidDy -> setSysProAdvice(nominationMidDy, sysProAdviceEnum, SysAdviceReasonEnum.NO_PASS, sysField, currField));
            return;
        }
        Set<Long> fitGreenEmployeeIds = INominationMidDomainService.getInstance().queryNominationMidPersonByQFilter("person", employeeIds, greenFilters);
        // Common-channel passes are removed, so only those who failed the common filter can get
        // PASS_GREEN. For example, common {1,2} and green {2,3} give PASS_GREEN to 3 only. Records
        // 1 and 2 keep PASS_COMMON even though the else branch runs for them, because
        // setSysProAdvice ignores records that already hold advice.
        fitGreenEmployeeIds.removeAll(fitEmployeeIds);

        for (DynamicObject nominationMid : nominationMidGroup) {
            Long employeeId = nominationMid.getLong("person.id");
            if (fitGreenEmployeeIds.contains(employeeId)) {
                setSysProAdvice(nominationMid, SysProAdviceEnum.APPLY_TYPE_UP, SysAdviceReasonEnum.PASS_GREEN, sysField, currField);
            } else {
                setSysProAdvice(nominationMid, sysProAdviceEnum, SysAdviceReasonEnum.NO_PASS, sysField, currField);
            }
        }
    }

    /**
     * Returns an empty list when the channel row is missing, which callers treat as having no
     * filter.
     */
    private static List<QFilter> getFitGreenFilters(DynamicObject greenChannelDy) {
        List<QFilter> qFilters = new ArrayList<>();
        if (greenChannelDy != null) {
            String ruleCondition = greenChannelDy.getString("rulecondition_tag");
            qFilters = getQFilterFromConditionStr(ruleCondition);
        }
        return qFilters;
    }

    /**
     * Writes advice and reason only when the record has no advice yet, so the first caller wins.
     * OTHER clears the suggested grade, either keep variant copies the current grade into it, and
     * UP leaves the next grade chosen by setSysJobgrade in place.
     */
    private static void setSysProAdvice(DynamicObject nominationMidDy, SysProAdviceEnum sysproadvice, SysAdviceReasonEnum sysreason,
                                        String sysField, String currField) {
        // 已设置建议后，即 非空 不再设置
        if (HRStringUtils.isNotEmpty(nominationMidDy.getString("sysproadvice"))) {
            return;
        }

        nominationMidDy.set("sysproadvice", sysproadvice.getValue());
        nominationMidDy.set("sysreason", sysreason.getValue());

        // 建议为其他类型时，清空系统建议职层/职等
        // 建议为维持时，系统建议职层/职等取当前值
        if (HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_OTHER.getValue(), sysproadvice.getValue())) {
            nominationMidDy.set(sysField, null);
        } else if (HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_KEEP_GRADE.getValue(), sysproadvice.getValue())
                || HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_KEEP_LEVEL.getValue(), sysproadvice.getValue())) {
            nominationMidDy.set(sysField, nominationMidDy.get(currField));
        }
    }

    /**
     * For each record, the suggestion starts as the current grade and then moves one step up the
     * job's sorted sequence. With sorted grades [A, B, C], current B stops the loop at index 2 and
     * suggests C, and current C is last and gets the keep advice. A current grade not in the list
     * runs index to 3 == size and gets OTHER/NO_CONDITION, as does a job with no sequence grades.
     */
    private static void setSysJobgrade(DynamicObject[] nominationMidDys, Map<Long, List<DynamicObject>> jobGradesMap,
                                       String sysField, String currField, SysAdviceReasonEnum highestEnum, SysProAdviceEnum sysProAdviceEnum) {
        for (DynamicObject nominationMidDy : nominationMidDys) {
            nominationMidDy.set(sysField, nominationMidDy.get(currField));

            Long jobId = nominationMidDy.getLong("currjob.id");
            long jobGradeId = nominationMidDy.getLong(currField + ".id");
            List<DynamicObject> jobGrades = jobGradesMap.get(jobId);
            if (CollectionUtils.isEmpty(jobGrades)) {
                setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField);
                continue;
            }

            // 当前任职 不为 所在岗位序列设置的最高职级，系统建议为其晋升一个职级
            if (jobGradeId == jobGrades.get(jobGrades.size() - 1).getLong("id")) {
                setSysProAdvice(nominationMidDy, sysProAdviceEnum, highestEnum, sysField, currField);
                continue;
            }

            // 获取任职，在岗位序列设置的职级索引
            int index = 0;
            for (DynamicObject jobGrade : jobGrades) {
                index++;
                if (jobGrade.getLong("id") == jobGradeId) {
                    break;
                }
            }
            // index counts positions up to and including the match, so it already points at the
            // next grade; reaching the size means no match was found.
            if (index == jobGrades.size()) {
                setSysProAdvice(nominationMidDy, SysProAdviceEnum.APPLY_TYPE_OTHER, SysAdviceReasonEnum.NO_CONDITION, sysField, currField);
                continue;
            }
            nominationMidDy.set(sysField, jobGrades.get(index));
        }
    }

    /**
     * Parses a stored filter-condition JSON and turns it into a platform QFilter against the
     * tjga_conditionrule entity. An empty string gives null without parsing. If the platform
     * deserializer throws, the string is parsed again with TjgaObjectUtils, and a null result from
     * either path yields an empty list.
     */
    public static List<QFilter> getQFilterFromConditionStr(String ruleCondition) {

        FilterCondition condition;
        try {
            condition = HRStringUtils.isEmpty(ruleCondition) ? null
                    : SerializationUtils.fromJsonString(ruleCondition, FilterCondition.class);
        } catch (Exception exception) {
            condition = TjgaObjectUtils.getObjectFromJSONStr(ruleCondition, FilterCondition.class);
        }
        if (condition == null) {
            LOGGER.info("condition == null, ruleCondition:{}", ruleCondition);
            return new ArrayList<>();
        }

        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("tjga_conditionrule");
        // buildFilter must run before getQFilter and getQFilters read its result.
        FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
        filterBuilder.buildFilter();
        QFilter qFilter = filterBuilder.getQFilter();
        List<QFilter> qFilterList = filterBuilder.getQFilters();

        LOGGER.info("qFilter:{}, ruleCondition:{}", qFilter == null ? "null" : qFilter.toString(), ruleCondition);
        LOGGER.info("qFilterList:{}", CollectionUtils.isEmpty(qFilterList) ? "null"
                : qFilterList.stream().map(QFilter::toString).collect(Collectors.joining(",")));
        // Only the combined filter is returned; the separate list is logged and not used. A
        // condition without rows builds no filter and so counts as no condition.
        return qFilter == null ? new ArrayList<>() : Lists.newArrayList(qFilter);
    }

    /**
     * Copies each evaluated record into a new nomination entry under the plan's main record, sets
     * the record COMPLETE, and saves both records and entries in one transaction. The first
     * record's plan id and creation time apply to all records, and charge persons are resolved as
     * of that creation time.
     */
    private static void validateAssessPlanEffecttime(DynamicObject[] nominationMidDys) {

        Set<Long> orgIds = Stream.of(nominationMidDys).map(dy -> TjgaObjectUtils.getLongValOfObject(dy.get("talentfile.affiliateadminorg"))).collect(Collectors.toSet());
        Date date = nominationMidDys[0].getDate("assessol.createtime");
        Map<Long, Map<String, Object>> chargePersonInfoMap = getChargePersonByOrgId(orgIds, date);
        INominationDomainService nominationDomainService = INominationDomainService.getInstance();
        List<Long> employeeIds = Stream.of(nominationMidDys).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        // 已在其他进行中计划的提名记录中的人员，不推送，并记录其所在计划
        Long currentAssessPlanId = nominationMidDys[0].getLong("assessol.id");
        DynamicObject curNominationMain = nominationDomainService.queryNominationByAssessPlan(currentAssessPlanId, "assessplan");

        // 查询当前进行中的其他计划
        List<Long> assessPlanIds = IAssessPlanDomainService.getInstance().queryAssessPlanIdsInProcess(new Date());
        // assessPlanIds holds Long values and currentAssessPlanId is a Long, so remove(Object)
        // drops that plan id by value, not by index.
        assessPlanIds.remove(currentAssessPlanId);
        Set<Long> nominationMainIds = nominationDomainService.queryNominationMainIds(assessPlanIds);
        // Holds employees who already appear in entries of another in-process plan's nomination,
        // each mapped to that entry.
        Map<Long, DynamicObject> existedEmployeeMap = nominationDomainService.queryEmployeeIdsInEntry(employeeIds, nominationMainIds);

        DynamicObjectCollection nominationEntrys = new DynamicObjectCollection();
        // The field mapping is loaded once and reused for every record's copy.
        DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance().getFieldCollectionByFieldMap(
                "tjga_nominationmid", "tjga_nominationentry", FIELD_MAP_ID);
        for (DynamicObject nominationMidDy : nominationMidDys) {
            Long employeeId = nominationMidDy.getLong("person.id");
            DynamicObject nominationEntryDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("tjga_nominationentry"));

            FieldMapMangerApplicationService.getInstance().copyByFieldMap(nominationMidDy, nominationEntryDy, fieldMapCollection);
            nominationEntryDy.set("nomination", curNominationMain);
            nominationEntrys.add(nominationEntryDy);

            // 是否已在其他计划的提名记录中
            DynamicObject nominationEntryFromDB = existedEmployeeMap.get(employeeId);
            // An employee found in another running plan gets ispush false and that plan's id in
            // lastassessol; all others get ispush true.
            if (nominationEntryFromDB != null) {
                nominationEntryDy.set("ispush", Boolean.FALSE);
                nominationEntryDy.set("lastassessol", TjgaObjectUtils.getLongValOfObject(nominationEntryFromDB.get("nomination.assessplan")));
            } else {
                nominationEntryDy.set("ispush", Boolean.TRUE);
            }

            // The status is set in memory and stored by the transactional save below, together
            // with the entries.
            nominationMidDy.set("status", NominationMidStatusEnum.COMPLETE.getValue());

            // 系统处理人取所属行政组织的负责人
            long affiliateadminOrgId = TjgaObjectUtils.getLongValOfObject(nominationMidDy.get("talentfile.affiliateadminorg"));
            LOGGER.info("validateAssessPlanEffecttime.chargePersonInfoMap:{}", chargePersonInfoMap);
            LOGGER.info("validateAssessPlanEffecttime.affiliateadminOrgId:{}", affiliateadminOrgId);
            // The system handler is the user of the org's charge person; if getChargePersonByOrgId
            // found none, prohandlersys stays unset.
            Map<String, Object> chargePersonInfo = chargePersonInfoMap.get(affiliateadminOrgId);
            if (!CollectionUtils.isEmpty(chargePersonInfo)) {
                nominationEntryDy.set("prohandlersys", chargePersonInfo.get("user"));
            }

            DynamicObject talentfile = nominationMidDy.getDynamicObject("talentfile");
            if (talentfile != null) {
                // These are set after the mapped copy, so the talent file's values replace any
                // mapped ones.
                nominationEntryDy.set("org", talentfile.get("org"));
                nominationEntryDy.set("affiliateadminorg", talentfile.get("affiliateadminorg"));
            }
        }

        // Both saves join one transaction, so a failure in either rolls back both; markRollback
        // followed by close ends it without committing.
        TXHandle txHandle = TX.required();
        boolean isSaveFailed = false;
        try {
            INominationMidDomainService.getInstance().save(nominationMidDys);
            nominationDomainService.saveEntry(nominationEntrys);
            txHandle.commit();
        } catch (Exception exception) {
            LOGGER.error(exception);
            txHandle.markRollback();
            isSaveFailed = true;
        } finally {
            txHandle.close();
        }
        // On failure the nomination main status is set to ENTRY_ERROR after the rolled-back
        // transaction is closed, so the status is kept.
        if (isSaveFailed) {
            // Reloads the main record by plan id and saves ENTRY_ERROR as its status.
            updateNominationMainStatus(curNominationMain.getLong("assessplan.id"), NominationStatusEnum.ENTRY_ERROR);
        }
    }

    /**
     * Finalizes a plan only when countWaitComplete reports zero waiting records. It sets the
     * nomination COMPLETE, stores the total count and the count advised up, deletes the plan's
     * intermediate records and removes its cached shard info. The database steps share one
     * transaction; errors are logged and rolled back, not rethrown.
     */
    public static void updateNominationMain(long assessPlanDyId) {

        // 校验是否执行结束
        int personNum = INominationMidDomainService.getInstance().countWaitComplete(assessPlanDyId);
        if (personNum != 0) {
            return;
        }

        TXHandle txHandle = TX.required();
        try {
            INominationDomainService nominationDomainService = INominationDomainService.getInstance();
            DynamicObject nominationDy = nominationDomainService.queryNominationByAssessPlan(assessPlanDyId, "");
            nominationDy.set("status", NominationStatusEnum.COMPLETE.getValue());

            int personAllNum = INominationMidDomainService.getInstance().count(assessPlanDyId);
            // Both counts are read from the intermediate table, so they must come before the
            // delete below removes those rows.
            nominationDy.set("personnum", personAllNum);

            int sysproUpNum = INominationMidDomainService.getInstance().countWithAdviceUp(assessPlanDyId);
            nominationDy.set("syspronum", sysproUpNum);

            nominationDomainService.save(nominationDy);

            // 清除该计划的中间表数据
            INominationMidDomainService.getInstance().delete(assessPlanDyId);

            deleteShardingInfo(assessPlanDyId);

            txHandle.commit();
            LOGGER.info("updateNominationMain:{}", assessPlanDyId);
        } catch (Exception exception) {
            LOGGER.error(exception);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * Stores one JSON object under the plan id in the EvalShardingInfo cache. It holds one entry
     * per shard, keyed by the shard param's name, with the param value as startId, status "0" and
     * a creation time, plus fragmentNum with the shard count. getShardingInfo(id, index) looks
     * shards up by their decimal index, so the names must be strings such as "0" and "1" for
     * lookups to find them.
     */
    public static void putCacheWithShardingInfo(long assessPlanDyId, List<ShardingParam> shareParamList) {
        IHRAppCache cache = HRAppCache.get("EvalShardingInfo");

        JSONObject jsonObject = new JSONObject();
        shareParamList.forEach(shardingParam -> {
            JSONObject shardingObject = new JSONObject();
            shardingObject.put("startId", shardingParam.getValue());
            shardingObject.put("status", "0");
            shardingObject.put("createtime", new Date());
            jsonObject.put(shardingParam.getName(), shardingObject);
        });
        jsonObject.put("fragmentNum", shareParamList.size());
        cache.put(String.valueOf(assessPlanDyId), jsonObject);
    }

    public static JSONObject getShardingInfo(long assessPlanDyId) {
        IHRAppCache cache = HRAppCache.get("EvalShardingInfo");
        // Returns null when nothing is cached for the plan, and both getShardingInfo(id, index)
        // and its callers handle that.
        return cache.get(String.valueOf(assessPlanDyId), JSONObject.class);
    }

    public static JSONObject getShardingInfo(long assessPlanDyId, int shardingIndex) {
        JSONObject jsonObject = getShardingInfo(assessPlanDyId);
        if (jsonObject == null) {
            return null;
        }
        // Returns null when the shard key is absent, which doSomthingForGenerate treats as nothing
        // to do.
        return jsonObject.getJSONObject(String.valueOf(shardingIndex));
    }

    public static void deleteShardingInfo(long assessPlanDyId) {
        IHRAppCache cache = HRAppCache.get("EvalShardingInfo");
        // Called by updateNominationMain once the plan's nomination is complete.
        cache.remove(String.valueOf(assessPlanDyId));
    }

    public static void updateNominationMainStatus(long assessPlanDyId, NominationStatusEnum statusEnum) {
        INominationDomainService nominationDomainService = INominationDomainService.getInstance();
        // Loads the main record by plan id, requesting the status field, and then overwrites that
        // status.
        DynamicObject nominationDy = nominationDomainService.queryNominationByAssessPlan(assessPlanDyId, "status");
        nominationDy.set("status", statusEnum.getValue());
        nominationDomainService.save(nominationDy);
    }
}
