/*
 * Maintains rank standard records of entity tjga_rankstandardinfo. It checks whether a number or
 * job is already taken by another business object, keeps per-session preview parameters in an app
 * cache, and finds the next job grade or level after a given one. Its batch check loads every
 * current, enabled, status C standard and builds the job grade range and eligibility lookups once.
 * It then tests each standard against job grade ranges, capability item versions and eligibility
 * versions, in that order. Each change of the isexistexception flag is queued as a copied version,
 * and all copies are saved together through one history model call.
 */
package kd.tdc.tjga.business.application.impl.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.config.IRankStandardAppService;
import kd.tdc.tjga.business.domain.repository.HbssRepository;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.hbjm.IHbjmDomainService;
import kd.tdc.tjga.common.entity.JobLevelGradeRangeInfo;

/**
 * Holds no instance state besides the static logger; data passes through method parameters, the
 * session-keyed cache or the domain services.
 */
public class RankStandardAppService implements IRankStandardAppService {

    private static final Log LOGGER = LogFactory.getLog(RankStandardAppService.class);

    /**
     * Looks up the record with the same number in the same creating organisation. It reports a
     * duplicate only when that record belongs to a different business object (boid), so a match
     * with the same boid is not a duplicate. Returns false when no record is found.
     */
    @Override
    public boolean checkIfDuplicateByNumber(DynamicObject rankStandardInfo) {
        String number = rankStandardInfo.getString("number");
        long createOrgId = rankStandardInfo.getLong("createorg.id");
        String properties = "createorg,number,boid";
        DynamicObject rankStandardDB = IRankStandardDomainService.getInstance().queryRankStandardByNumber(properties, number, createOrgId);
        return rankStandardDB != null && rankStandardInfo.getLong("boid") != rankStandardDB.getLong("boid");
    }

    /**
     * Same rule as the number check, keyed on the job only: no organisation is passed to this
     * lookup, so a job used by another boid counts as a duplicate regardless of organisation.
     */
    @Override
    public boolean checkIfDuplicateByJob(DynamicObject rankStandardInfo) {
        long jobId = rankStandardInfo.getLong("job.id");
        DynamicObject rankStandardDB = IRankStandardDomainService.getInstance().queryRankStandardByJobId("job,boid", jobId);
        return rankStandardDB != null && rankStandardInfo.getLong("boid") != rankStandardDB.getLong("boid");
    }

    /**
     * Stores the preview parameter string under the current global session id, so each session
     * sees only its own value. The get and clear methods below must use the same cache name for
     * the three to pair up.
     */
    @Override
    public void putCacheForPreviewEvalScm(String customParamsStr) {
        IHRAppCache cache = HRAppCache.get("tjga_PreviewEvalScm");
        cache.put(RequestContext.getOrCreate().getGlobalSessionId(), customParamsStr);
    }

    /**
     * Reads back what putCacheForPreviewEvalScm stored for this session and logs it before
     * returning it.
     */
    @Override
    public String getParamsStrForPreviewEvalScm() {
        IHRAppCache cache = HRAppCache.get("tjga_PreviewEvalScm");
        String customParamsStr = cache.get(RequestContext.getOrCreate().getGlobalSessionId(), String.class);
        LOGGER.info("customParamsStr:{}", customParamsStr);
        return customParamsStr;
    }

    /**
     * Removes only this session's entry; other sessions' preview parameters stay in the cache.
     */
    @Override
    public void clearCacheForPreviewEvalScm() {
        IHRAppCache cache = HRAppCache.get("tjga_PreviewEvalScm");
        cache.remove(RequestContext.getOrCreate().getGlobalSessionId());
    }

    /**
     * Returns the job grade that follows currJobGradeId in the standard's grade entries ordered by
     * jobgradeseq. The highest grade maps to itself, and a zero id, empty entries or a grade not
     * in the list give null.
     */
    @Override
    public DynamicObject getNextJobGrade(long rankStandardId, long currJobGradeId) {
        // Zero ids stand for an unset value, so no query is made for them.
        if (rankStandardId == 0L || currJobGradeId == 0L) {
            return null;
        }
        DynamicObject rankStandard = IRankStandardDomainService.getInstance().queryRankStandardById("job.rankstdrentry,rankstdrentry.jobgradev", rankStandardId);
        // Entries without a grade are dropped and the rest are sorted ascending by jobgradeseq, so
        // list position follows grade order.
        List<DynamicObject> jobGrades = rankStandard.getDynamicObjectCollection("rankstdrentry").stream()
                .map(rankStdAblDy -> rankStdAblDy.getDynamicObject("jobgradev"))
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(jobGrade -> jobGrade.getInt("jobgradeseq")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(jobGrades)) {
            return null;
        }
        // The highest grade is handled first because the loop below would push the index past the
        // end for it and return null.
        DynamicObject highestGrade = jobGrades.get(jobGrades.size() - 1);
        if (currJobGradeId == highestGrade.getLong("id")) {
            return highestGrade;
        }
        // The index is raised before the id test, so after the break it points one past the
        // matching grade, which is the next grade. Example: ids A, B, C by sequence with current
        // B; the first pass gives index 1 at A, the second gives index 2 at B and breaks, so C at
        // position 2 is returned.
        int index = 0;
        for (DynamicObject jobGrade : jobGrades) {
            index++;
            if (jobGrade.getLong("id") == currJobGradeId) {
                break;
            }
        }
        // Reaching size means the loop ran out without a match, so the current grade is not in
        // this standard.
        if (index == jobGrades.size()) {
            return null;
        }
        return jobGrades.get(index);
    }

    /**
     * Builds all lookups once before the loop so each standard is checked without its own queries,
     * then saves all queued versions in one batch. Any failure, including a failed batch save, is
     * logged and replaced by one localized KDBizException, so callers see a single message.
     */
    @Override
    public void updateRankStandardIsExistException() {
        try {
            DynamicObject[] rankStandardDys = getRankStdDyns();

            Map<Long, JobLevelGradeRangeInfo> jobIdToJobLevelGradeMap = getJobIdToJobLevelGradeMap(rankStandardDys);

            DynamicObjectCollection needUpdateRankStandDys = new DynamicObjectCollection();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tjga_rankstandardinfo");

            //申请资格
            Map<Long, DynamicObject> idToEligibilityMap = getIdToEligibilityMap(rankStandardDys);
            // Two lookups are needed: one keyed by the version id each standard references, and
            // one keyed by that version's boid, whose sourcevid compareEligibility compares with
            // the referenced version id.
            Map<Long, DynamicObject> boidToEligibilityMap = getBoidToEligibilityMap(rankStandardDys);

            //检查单个任职资格
            for (DynamicObject rankStandardDy : rankStandardDys) {
                computeRankStdSingle(rankStandardDy, jobIdToJobLevelGradeMap, serviceHelper, needUpdateRankStandDys, idToEligibilityMap, boidToEligibilityMap);
            }

            //批量修改任职资格
            updateRankStdBatch(needUpdateRankStandDys);
        } catch (Exception exception) {
            LOGGER.error("updateRankStandardIsExistException-error:", exception);
            throw new KDBizException(ResManager.loadKDString("检查是否存在异常失败，请处理", "RankStandardAppService_1", "tdc-tjga-business", new Object[]{}));
        }
    }

    /**
     * Same algorithm as getNextJobGrade, applied to the joblevelv entries ordered by joblevelseq.
     * The highest level maps to itself, and zero ids, no levels or an unknown level give null.
     * Example: levels X, Y by sequence with current X give Y.
     */
    @Override
    public DynamicObject getNextJobLevel(long rankStandardId, long currJobLevelId) {
        if (rankStandardId == 0L || currJobLevelId == 0L) {
            return null;
        }
        DynamicObject rankStandard = IRankStandardDomainService.getInstance().queryRankStandardById("job.rankstdrentry,rankstdrentry.joblevelv", rankStandardId);
        List<DynamicObject> jobLevels = rankStandard.getDynamicObjectCollection("rankstdrentry").stream()
                .map(rankStdAblDy -> rankStdAblDy.getDynamicObject("joblevelv"))
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(jobLevel -> jobLevel.getInt("joblevelseq")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(jobLevels)) {
            return null;
        }
        DynamicObject highestLevel = jobLevels.get(jobLevels.size() - 1);
        if (currJobLevelId == highestLevel.getLong("id")) {
            return highestLevel;
        }
        int index = 0;
        for (DynamicObject jobLevel : jobLevels) {
            index++;
            if (jobLevel.getLong("id") == currJobLevelId) {
                break;
            }
        }
        if (index == jobLevels.size()) {
            return null;
        }
        return jobLevels.get(index);
    }

    /**
     * Selects the standards the check covers: status C, enabled, and the current version only, so
     * older versions are not checked.
     */
    private DynamicObject[] getRankStdDyns() {
        //初始化待查询数据
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", '1');
        return IRankStandardDomainService.getInstance().queryRankStandards("", new QFilter[]{statusFilter, enableFilter, isCurrentVersionFilter});
    }

    private Map<Long, JobLevelGradeRangeInfo> getJobIdToJobLevelGradeMap(DynamicObject[] rankStandardDys) {
        //需要根据职务获取任职资格设置页面的职等和职级
        Set<Long> jobIds = Arrays.stream(rankStandardDys)
                .filter(dy -> dy.getLong("job.id") != 0L)
                .map(dy -> dy.getLong("job.id"))
                .collect(Collectors.toSet());
        // Standards without a job are excluded from this lookup. A standard whose job has no entry
        // here is compared with an empty grade range later.
        return IHbjmDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(new ArrayList<>(jobIds));
    }

    /**
     * Keyed by the eligibility version id that each standard references; standards without an
     * eligibility add nothing.
     */
    private Map<Long, DynamicObject> getIdToEligibilityMap(DynamicObject[] rankStandardDys) {
        Set<Long> eligibilityVids = Arrays.stream(rankStandardDys)
                .filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject("eligilibityv")))
                .map(dy -> dy.getLong("eligilibityv.id"))
                .collect(Collectors.toSet());
        return IEligibilityDomainService.getInstance().queryEligibilitysById("", new ArrayList<>(eligibilityVids));
    }

    /**
     * Queries eligibilities using the boids of the referenced versions as ids. compareEligibility
     * looks this map up by boid and reads sourcevid from the result.
     */
    private Map<Long, DynamicObject> getBoidToEligibilityMap(DynamicObject[] rankStandardDys) {
        Set<Long> eligibilityBoids = Arrays.stream(rankStandardDys)
                .filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject("eligilibityv")))
                .map(dy -> dy.getDynamicObject("eligilibityv").getLong("boid"))
                .collect(Collectors.toSet());
        return IEligibilityDomainService.getInstance().queryEligibilitysById("", new ArrayList<>(eligibilityBoids));
    }

    /**
     * Runs the three checks in order and stops at the first mismatch, so one standard queues at
     * most one new version. Every check decides from the stored flag read here. Example: a
     * standard flagged 1 whose ranges, items and eligibility all match falls through to the end
     * and is queued with flag 0; a standard flagged 0 that matches queues nothing.
     */
    private void computeRankStdSingle(DynamicObject rankStandardDy, Map<Long, JobLevelGradeRangeInfo> jobIdToJobLevelGradeMap, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys, Map<Long, DynamicObject> idToEligibilityMap, Map<Long, DynamicObject> boidToEligibilityMap) {
        //异常检查:1是,0否
        String isExistException = rankStandardDy.getString("isexistexception");

        //比较职务的职等范围
        JobLevelGradeRangeInfo jobLevelGradeRangeInfo = jobIdToJobLevelGradeMap.get(rankStandardDy.getLong("job.id"));
        // A job missing from the range lookup, or range info without grades, becomes an empty list
        // so the count comparison still works.
        List<DynamicObject> originalJobGradeRanges = jobLevelGradeRangeInfo == null ? null : jobLevelGradeRangeInfo.getJobgradeRanges();
        if (Objects.isNull(originalJobGradeRanges)) {
            originalJobGradeRanges = new ArrayList<>();
        }
        DynamicObjectCollection ablEntryDys = rankStandardDy.getDynamicObjectCollection("rankstdablentry");
        if (Objects.isNull(ablEntryDys)) {
            ablEntryDys = new DynamicObjectCollection();
        }

        // A true result means a mismatch was found. Whether a flagged copy was queued depends on
        // the stored flag and is decided inside the check.
        boolean isException = compareJobGradeRange(ablEntryDys, isExistException, serviceHelper, needUpdateRankStandDys, rankStandardDy, originalJobGradeRanges);
        if (isException) {
            return;
        }

        //比较任职标准/评价方案中的所有能力素质项的范围
        isException = compareCapItem(ablEntryDys, isExistException, serviceHelper, needUpdateRankStandDys, rankStandardDy);
        if (isException) {
            return;
        }

        //检查申请资格是否异常
        isException = compareEligibility(rankStandardDy, idToEligibilityMap, boidToEligibilityMap, isExistException, serviceHelper, needUpdateRankStandDys);
        if (isException) {
            return;
        }

        //异常修正
        if (HRStringUtils.equals("1", isExistException)) {
            // The copy leaves out the fields from ignoreFields, takes today as its bsed and clears
            // the flag. It becomes the corrected version saved later in updateRankStdBatch.
            DynamicObject newRankStandardDy = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(rankStandardDy, newRankStandardDy, ignoreFields());
            newRankStandardDy.set("bsed", new Date());
            newRankStandardDy.set("isexistexception", "0");
            needUpdateRankStandDys.add(newRankStandardDy);
        }
    }

    /**
     * Reports true when the standard's job grades differ from the job's grade ranges, queueing a
     * flagged version unless the stored flag is already 1. Two empty lists count as a match.
     */
    private boolean compareJobGradeRange(DynamicObjectCollection ablEntryDys, String isExistException, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys, DynamicObject rankStandardDy, List<DynamicObject> originalJobGradeRanges) {
        // Deduplicates entries by jobgrade.id through a TreeSet, keeping the first entry per
        // grade, since several ability entries can share one grade. Example: grades 10, 10, 20
        // become 10 and 20.
        List<DynamicObject> distinctJobGradeAblEntryDys = ablEntryDys.stream().collect(
                Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(dy -> dy.getLong("jobgrade.id")))),
                        ArrayList::new
                )
        );
        // A different count of distinct grades is a mismatch without looking at ids. Example:
        // ranges {10, 20} against entry grades {10} fail here.
        if (originalJobGradeRanges.size() != distinctJobGradeAblEntryDys.size()) {
            if (!HRStringUtils.equals(isExistException, "1")) {
                newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
            }
            LOGGER.info(ResManager.loadKDString("职等范围不一致:{}", "RankStandardAppService_2", "tdc-tjga-business", new Object[]{}), rankStandardDy.getString("number"));
            return true;
        }
        // With equal sizes and no ranges, the entry list is empty too, so there is nothing more to
        // compare.
        if (originalJobGradeRanges.size() == 0) {
            return false;
        }
        List<Long> jobGradeIds = distinctJobGradeAblEntryDys.stream().map(dy -> dy.getLong("jobgrade.id")).collect(Collectors.toList());
        LOGGER.info("{},originalJobGradeRanges:{},jobGradeIds:{}", rankStandardDy.getString("number"), originalJobGradeRanges, jobGradeIds);
        // Every range grade must be among the entry grades; with equal counts this catches swapped
        // grades. Example: ranges {10, 20} against entry grades {10, 30} fail on 20.
        for (DynamicObject originalJobGradeRange : originalJobGradeRanges) {
            long originalJobGradeId = originalJobGradeRange.getLong("id");
            if (!jobGradeIds.contains(originalJobGradeId)) {
                if (!HRStringUtils.equals(isExistException, "1")) {
                    newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                }
                LOGGER.info(ResManager.loadKDString("职等不包含:{},jobGradeIds:{},originalJobGradeId:{}", "RankStandardAppService_3", "tdc-tjga-business", new Object[]{}), rankStandardDy.getString("number"), jobGradeIds, originalJobGradeId);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports true when any capability item version an entry references differs from the sourcevid
     * that HbssRepository.queryCapacityItems returns for its boid. In that case it queues a
     * flagged version unless the stored flag is already 1.
     */
    private boolean compareCapItem(DynamicObjectCollection ablEntryDys, String isExistException, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys, DynamicObject rankStandardDy) {
        // Entries whose capitemv id is zero carry no item and are left out of the query.
        Set<Long> itemBoids = ablEntryDys.stream().filter(dy -> dy.getLong("capitemv.id") != 0L)
                .map(dy -> dy.getDynamicObject("capitemv").getLong("boid"))
                .collect(Collectors.toSet());
        DynamicObject[] capacityItemsLast = HbssRepository.queryCapacityItems(itemBoids);
        // Maps each item boid to its sourcevid. If the query returns the same boid twice, the
        // later record wins instead of toMap throwing on the duplicate key.
        Map<Long, Long> capacityItemIdMap = Arrays.stream(capacityItemsLast).collect(Collectors.toMap(item -> item.getLong("boid"), item -> item.getLong("sourcevid"), (oldValue, newValue) -> newValue));

        //按照能力素质项版本去重后比较
        List<DynamicObject> distinctCapItemAblEntryDys = ablEntryDys.stream().collect(
                Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(dy -> dy.getLong("capitemv.id")))),
                        ArrayList::new
                )
        );
        // Entries are deduplicated by capitemv.id first, so each referenced item version is
        // checked once.
        for (DynamicObject distinctCapItemAblEntryDy : distinctCapItemAblEntryDys) {
            DynamicObject itemDy = distinctCapItemAblEntryDy.getDynamicObject("capitemv");
            if (HRObjectUtils.isEmpty(itemDy)) {
                continue;
            }
            long itemBoid = itemDy.getLong("boid");
            Long sourceVid = capacityItemIdMap.get(itemBoid);
            // An item with no record in the map is not a mismatch; only a known sourcevid that
            // differs counts. Example: an entry with item version 5 and boid 1 against map 1→7 is
            // a mismatch, while 1→5 is not.
            if (Objects.nonNull(sourceVid) && sourceVid != itemDy.getLong("id")) {
                if (!HRStringUtils.equals(isExistException, "1")) {
                    newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                }
                LOGGER.info(ResManager.loadKDString("能力素质项范围不一致:{}", "RankStandardAppService_4", "tdc-tjga-business", new Object[]{}), rankStandardDy.getString("number"));
                return true;
            }
        }
        return false;
    }

    /**
     * Reports true when the referenced eligibility version id differs from the sourcevid of the
     * record found by its boid; a standard without an eligibility always passes. Unlike the other
     * checks, the mismatch is logged only when a flagged version is queued.
     */
    private boolean compareEligibility(DynamicObject rankStandardDy, Map<Long, DynamicObject> idToEligibilityMap, Map<Long, DynamicObject> boidToEligibilityMap, String isExistException, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys) {
        DynamicObject eligibilityDy = rankStandardDy.getDynamicObject("eligilibityv");
        if (HRObjectUtils.isEmpty(eligibilityDy)) {
            return Boolean.FALSE;
        }
        DynamicObject versionEligibilityDy = idToEligibilityMap.get(eligibilityDy.getLong("id"));
        long eligibilityBoid = eligibilityDy.getLong("boid");
        DynamicObject eligibilityLastDy = boidToEligibilityMap.get(eligibilityBoid);
        // Example: referenced version 8 with a boid record whose sourcevid is 9 is a mismatch; a
        // sourcevid of 8 is a match.
        if (versionEligibilityDy.getLong("id") != eligibilityLastDy.getLong("sourcevid")) {
            if (!HRStringUtils.equals(isExistException, "1")) {
                newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                LOGGER.info(ResManager.loadKDString("申请资格不一致:{}", "RankStandardAppService_5", "tdc-tjga-business", new Object[]{}), rankStandardDy.getString("number"));
            }
            return Boolean.TRUE; //打标记，跳出循环
        }
        return Boolean.FALSE;
    }

    /**
     * An empty batch makes no history model call. Otherwise all queued copies go in one
     * SAVE_VERSION request that takes effect immediately. Any response code other than success
     * raises a KDBizException carrying the response's error message.
     */
    private void updateRankStdBatch(DynamicObjectCollection needUpdateRankStandDys) {
        if (needUpdateRankStandDys.size() > 0) {
            LOGGER.info("needUpdateRankStandDys.size:{}", needUpdateRankStandDys.size());
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setEntityNumber("tjga_rankstandardinfo");
            hisVersionParamBo.setHisDyns(needUpdateRankStandDys.toArray(new DynamicObject[0]));
            hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
            String code = response.getCode();
            // The localized text holds a %s that String.format fills with the error message;
            // Locale.ROOT keeps formatting independent of the server locale.
            if (!HRStringUtils.equals(code, EnumResponseCode.SUCCESS.getCode())) {
                throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("调用历史模型接口失败:%s", "RankStandardAppService_0", "tdc-tjga-business", new Object[]{}), response.getErrorMessage()));
            }
        }
    }

    /**
     * Queues a copy of the standard as a new version dated today with isexistexception set to 1.
     * Nothing is saved until updateRankStdBatch runs.
     */
    private void newRankVersionDy(HRBaseServiceHelper serviceHelper, DynamicObject rankStandardDy, DynamicObjectCollection needUpdateRankStandDys) {
        //生成新版本
        DynamicObject newRankStandardDy = serviceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(rankStandardDy, newRankStandardDy, ignoreFields());
        newRankStandardDy.set("bsed", new Date());
        newRankStandardDy.set("isexistexception", "1");
        needUpdateRankStandDys.add(newRankStandardDy);
    }

    /**
     * Lists the fields left out of every copy: id and the version fields sourcevid,
     * iscurrentversion, bsed, firstbsed and bred. They keep the values generateEmptyDynamicObject
     * gave the new object, except bsed, which callers set afterwards. A new set is built on each
     * call.
     */
    private Set<String> ignoreFields() {
        Set<String> ignoreFields = new HashSet<>();
        ignoreFields.add("id");
        ignoreFields.add("sourcevid");
        ignoreFields.add("iscurrentversion");
        ignoreFields.add("bsed");
        ignoreFields.add("firstbsed");
        ignoreFields.add("bred");
        return ignoreFields;
    }
}
