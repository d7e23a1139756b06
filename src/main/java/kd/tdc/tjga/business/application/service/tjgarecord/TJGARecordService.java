/*
 * Keeps promotion-record rows in step with apply bills and reads them back per employee. Both sync
 * overloads and upGradeSync load bills by id with SELECT_FIELDS, reuse the existing record for
 * each bill or create a new one, let formatRecord copy employee, plan, job and grade-or-level data
 * onto it, then save. The isUpGrade flag decides whether modifier, modify time, result date and
 * sync status are touched, so an upgrade pass leaves those audit and sync fields as they were.
 * queryApplyInfoByEmployeeId works the other way: it matches an employee's saved records to job
 * and date pairs supplied by the caller and adds bill numbers and apply-type display names.
 */
package kd.tdc.tjga.business.application.service.tjgarecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.repository.JobRankApplyRepository;
import kd.tdc.tjga.business.domain.repository.tdcs.TJGARecordRepository;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;

import org.apache.commons.collections.MapUtils;

public class TJGARecordService {

    /**
     * 同步时申请单的查询字段
     */
    private static final String SELECT_FIELDS = "employee, person, id,adminorghis,talentfileid,assessplan,submittime,promoentry,assessresult,applytype";

    private static final Log LOGGER = LogFactory.getLog(TJGARecordService.class);

    /**
     * Batch sync: ids with no matching bill are only logged and get no record. Each bill that is
     * found updates its existing record, or a new one whose creator fields
     * HRBaseUtils.setCreateField fills.
     */
    public void sync(List<Long> applyBillIds) {
        LOGGER.info("TJGARecordService.syncBatch applyBill begin. applyBillId:{}", applyBillIds);
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByIds(SELECT_FIELDS, applyBillIds);
        // Existing records are fetched by the same bill ids so they are updated in place instead
        // of being created a second time.
        DynamicObject[] recordsExist = TJGARecordRepository.query(applyBillIds);


        List<Long> applyBillIdsExist = Arrays.stream(applyBills).map(row -> row.getLong("id"))
                .collect(Collectors.toList());
        // Example: ids [1,2,3] with bills found for 1 and 3 gives [2] here; the warning below is
        // logged even when this list is empty.
        List<Long> applyBillIdsNotExist = applyBillIds.stream()
                .filter(row -> !applyBillIdsExist.contains(row))
                .collect(Collectors.toList());
        LOGGER.warn("TJGARecordService.syncBatch applyBill not exist. applyBillIds:{}", applyBillIdsNotExist);

        // Keyed by applybillid; Collectors.toMap throws IllegalStateException if two existing
        // records share a bill id, so the stored data must hold at most one record per bill.
        Map<Long, DynamicObject> recordMap = Arrays.stream(recordsExist).
                collect(Collectors.toMap(row -> row.getLong("applybillid"), row -> row));

        // Taken once so that modify time and result date are identical across every record in this
        // batch.
        Date currDate = new Date();
        DynamicObject[] records = Arrays.stream(applyBills)
                .map(applyBill -> {
                    DynamicObject record = recordMap.get(applyBill.getLong("id"));
                    if (record == null) {
                        record = TJGARecordRepository.generateEmptyDynamicObject();
                        HRBaseUtils.setCreateField(record);
                    }
                    // false marks a normal sync, so audit fields and syncstatus are refreshed.
                    this.formatRecord(applyBill, record, currDate, false);
                    return record;
                }).toArray(DynamicObject[]::new);

        // Only bills that were found reach this save; the array is empty if none were found.
        TJGARecordRepository.save(records);
        LOGGER.info("TJGARecordService.syncBatch applyBill end.");
    }

    /**
     * Single-bill variant of the batch sync. A missing bill ends the call with only a warning, and
     * a new record gets creator and create time straight from the request context rather than
     * through HRBaseUtils.
     */
    public void sync(Long applyBillId) {
        LOGGER.info("TJGARecordService.syncSingle applyBill begin. applyBillId:{}", applyBillId);
        DynamicObject applyBill = ApplyBillRepository.queryApplyBillById(SELECT_FIELDS, applyBillId);
        if (applyBill == null) {
            LOGGER.warn("TJGARecordService.syncSingle applyBill not exist. applyBillId:{}", applyBillId);
            return;
        }

        DynamicObject record = TJGARecordRepository.queryOne(applyBillId);
        if (record == null) {
            record = TJGARecordRepository.generateEmptyDynamicObject();
            record.set("creator", RequestContext.get().getCurrUserId());
            record.set("createtime", new Date());
        }

        // Delegates with the current time and isUpGrade false, so this path always refreshes
        // modifier, modifytime, resgendate and syncstatus.
        this.formatRecord(applyBill, record);

        TJGARecordRepository.saveOne(record);
        LOGGER.info("TJGARecordService.syncSingle applyBill end. applyBillId:{}, recordId:{}",
                applyBillId, record.getLong("id"));
    }

    private void formatRecord(DynamicObject applyBill, DynamicObject record) {
        this.formatRecord(applyBill, record, new Date(), false);
    }

    /**
     * Copies bill data onto record in place. isUpGrade is a boxed Boolean that is unboxed at the
     * first check, so null would throw NullPointerException. Fields set unconditionally are
     * overwritten on every call, so edits made to them on the record do not survive a sync.
     */
    private void formatRecord(DynamicObject applyBill, DynamicObject record, Date currDate,
                              Boolean isUpGrade) {
        // Normal syncs stamp modifier, modify time and result date with currDate and mark the
        // record WAIT_SYNC; the non-passing branch below may clear syncstatus again.
        if (!isUpGrade) {
            record.set("modifier", RequestContext.get().getCurrUserId());
            record.set("modifytime", currDate);
            record.set("resgendate", currDate);
            record.set("syncstatus", TjgaRecordSyncStatusEnum.WAIT_SYNC.getCode());
        }

        // 关联的评估方案，是否基于岗位等级
        String basedOn = applyBill.getString("assessplan.basedon");
        // Grade is the default: only an exact match with the LEVEL code selects level fields, so
        // null, empty or any other basedon picks grade. Example: basedon equal to
        // BasedOnEnum.LEVEL's code copies promoentry.currjoblevel to level and
        // promoentry.supjoblevel to applylevel; otherwise currjobgrade goes to grade and
        // supjobgrade to applygrade.
        boolean isBasedOnGrade = !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());

        // 档案中当前岗位等级或级别字段
        String currRecordField = isBasedOnGrade ? "grade" : "level";
        // 晋升分录中的当前岗位等级或级别字段
        String currProField = isBasedOnGrade ? "promoentry.currjobgrade" : "promoentry.currjoblevel";

        // 档案中的“申请岗位等级或申请岗位级别”字段
        String applyField = isBasedOnGrade ? "applygrade" : "applylevel";
        // 晋升分录中的申请岗位等级或级别字段
        String supField = isBasedOnGrade ? "promoentry.supjobgrade" : "promoentry.supjoblevel";

        // 设置人员信息
        record.set("employee", applyBill.get("employee"));
        record.set("person", applyBill.get("person"));
        record.set("department", applyBill.get("adminorghis"));
        record.set("talentfile", applyBill.get("talentfileid"));
        // applybillid is the key the sync methods use to find this record again on the next run.
        record.set("applybillid", applyBill.get("id"));

        // 设置评估方案信息
        // 评估方案ID
        record.set("assessplanid", applyBill.get("assessplan.id"));
        // 评估方案编码
        record.set("assessplannumber", applyBill.get("assessplan.number"));
        // 评估方案名称
        record.set("assessplanname", applyBill.get("assessplan.name"));
        // 生效日期
        record.set("enabledate", applyBill.get("assessplan.effecttime"));
        // 提交时间
        record.set("submittime", applyBill.get("submittime"));

        // 当前岗位
        record.set("job", applyBill.get("promoentry.currjob"));
        // 当前岗位等级或级别
        record.set(currRecordField, applyBill.get(currProField));
        // 申请岗位
        record.set("applyjob", applyBill.get("promoentry.supjob"));
        // 申请岗位等级或级别
        record.set(applyField, applyBill.get(supField));
        // 评估结果
        record.set("appealresult", applyBill.get("assessresult"));
        // 申请类型
        record.set("applytype", applyBill.get("applytype"));
        // 基于
        record.set("basedon", HRStringUtils.isEmpty(basedOn) ? BasedOnEnum.GRADE.getCode() : basedOn);

        // 评估通过需要设置几个固定字段
        boolean isAssessPass = HRStringUtils.equals(applyBill.getString("assessresult"),
                AssessResultEnum.PASS.getValue());

        // A passing result sets fixed change category and action ids and keeps the plan effect
        // time. Any other result, including an empty one, clears both ids and the enable date.
        if (isAssessPass) {
            // 调动类型
            record.set("chgcategory", 102030L);
            // 调动事由
            record.set("chgaction", 101370L);
            // 通过后更新生效日期
            record.set("enabledate", applyBill.get("assessplan.effecttime"));
        } else {
            // 调动类型
            record.set("chgcategory", 0L);
            // The reference and its _id column are both zeroed, so neither keeps a value left by
            // an earlier passing sync.
            record.set("chgcategory_id", 0L);

            // 调动事由
            record.set("chgaction", 0L);
            record.set("chgaction_id", 0L);

            // 生效日期
            record.set("enabledate", null);
            // 同步状态，重新同步时保留 (kept on a re-sync)
            if (!isUpGrade) {
                // In a normal sync this overrides the WAIT_SYNC set at the top, so a non-passing
                // record is left without a status; an upgrade pass keeps whatever status is
                // stored.
                record.set("syncstatus", null);
            }
        }
    }

    /**
     * 同步晋升申请单，不更新修改人、修改时间、结果生成日期和同步状态
     */
    public void upGradeSync(List<Long> applyBillIds) {
        // Same flow as the batch sync, but formatRecord gets isUpGrade true. Records created here
        // still get creator fields, but this call does not set their modifier, modify time, result
        // date or sync status.
        LOGGER.info("TJGARecordService.upGradeSync applyBill begin. applyBillId:{}", applyBillIds);
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByIds(SELECT_FIELDS, applyBillIds);
        DynamicObject[] recordsExist = TJGARecordRepository.query(applyBillIds);


        List<Long> applyBillIdsExist = Arrays.stream(applyBills).map(row -> row.getLong("id"))
                .collect(Collectors.toList());
        List<Long> applyBillIdsNotExist = applyBillIds.stream()
                .filter(row -> !applyBillIdsExist.contains(row))
                .collect(Collectors.toList());
        LOGGER.warn("TJGARecordService.upGradeSync applyBill not exist. applyBillIds:{}", applyBillIdsNotExist);

        // The same one-record-per-bill requirement as in the batch sync applies to this map.
        Map<Long, DynamicObject> recordMap = Arrays.stream(recordsExist).
                collect(Collectors.toMap(row -> row.getLong("applybillid"), row -> row));

        Date currDate = new Date();
        DynamicObject[] records = Arrays.stream(applyBills)
                .map(applyBill -> {
                    DynamicObject record = recordMap.get(applyBill.getLong("id"));
                    if (record == null) {
                        record = TJGARecordRepository.generateEmptyDynamicObject();
                        HRBaseUtils.setCreateField(record);
                    }
                    // true keeps the stored modifier, modify time, result date and sync status,
                    // even when the assessment did not pass.
                    this.formatRecord(applyBill, record, currDate,true);
                    return record;
                }).toArray(DynamicObject[]::new);

        TJGARecordRepository.save(records);
        LOGGER.info("TJGARecordService.upGradeSync applyBill end.");
    }

    /**
     * 根据人员ID，查询晋升记录信息
     * @param params    晋升申请单信息 {applyjob:申请岗位, applygrade: 申请岗位等级, enabledate:生效日期(Date)}
     */
    public List<Map<String, Object>> queryApplyInfoByEmployeeId(long employeeId, List<Map<String, Object>> params) {
        // Output follows the order of params. A param gets no entry when no record has its job, or
        // when none of that job's records falls on the same day as its enabledate.
        String selectFields = String.join(",", "assessplannumber", "assessplanname",
                "applybillid", "applytype", "applyjob",
                "applygrade", "enabledate", "applylevel");

        // 查询过滤条件
        QFilter employeeQFilter = new QFilter("employee", QCP.equals, employeeId);
        // All of the employee's records are loaded once and then matched in memory, not queried
        // again for each param.
        DynamicObject[] records = TJGARecordRepository.query(selectFields, new QFilter[] {employeeQFilter});

        List<Long> applyBillIds = Arrays.stream(records).map(row -> row.getLong("applybillid"))
                .collect(Collectors.toList());
        DynamicObject[] applyBills = JobRankApplyRepository.queryJobRankApply("billno, id",
                new QFilter[] {new QFilter("id", QCP.in, applyBillIds)});
        // Bill numbers come from the job-rank apply entity; a record whose bill is not returned
        // gets a null applyBillNo later. toMap also requires unique bill ids here.
        Map<Long, String> applyBillNoMap = Arrays.stream(applyBills).collect(Collectors.toMap(row -> row.getLong("id"),
                row -> row.getString("billno")));

        // Keys are applyjob.id read as a string, which is why the param's applyjob is also read
        // with MapUtils.getString before the lookup.
        Map<String, List<DynamicObject>> recordByJob = Arrays.stream(records)
                .collect(Collectors.groupingBy(row -> row.getString("applyjob.id")));

        List<Map<String, Object>> dataList = new ArrayList<>(10);

        // Built once from the records' own combo property metadata; it is empty when the employee
        // has no records.
        Map<String, String> applyTypeNameMap = getApplyTypeName(records);

        for (Map<String, Object> param : params) {
            String jobId = MapUtils.getString(param, "applyjob");
            // jobGradeId is only logged and echoed into the result; matching uses the job and the
            // day alone.
            String jobGradeId = MapUtils.getString(param, "applygrade");
            // 生效日期
            Date enableDate = (Date) param.get("enabledate");

            List<DynamicObject> recordsByJob = recordByJob.get(jobId);
            if (CollectionUtils.isEmpty(recordsByJob)) {
                LOGGER.warn("queryApplyInfoByEmployeeId.recordsByJob is null, jpbId:{}, jobGradeId:{}, enableDate:{}",
                        jobId, jobGradeId, enableDate);
                continue;
            }

            // 同一岗位下按生效日期匹配，只查到同日
            DynamicObject record = recordsByJob.stream()
                    .filter(row -> row.getDate("enabledate") != null
                            && HRDateTimeUtils.dayEquals(enableDate, row.getDate("enabledate")))
                    .findAny().orElse(null);
            // findAny picks any one match when several records of the job share that day. Records
            // with no enable date, such as those cleared by a non-passing assessment, never match.
            if (record == null) {
                LOGGER.warn("queryApplyInfoByEmployeeId.record is null, jpbId:{}, jobGradeId:{}, enableDate:{}",
                        jobId, jobGradeId, enableDate);
                continue;
            }

            // The primitive long autoboxes to the Long key used by applyBillNoMap.
            long applyBillId = record.getLong("applybillid");
            String applyBillNo = applyBillNoMap.get(applyBillId);

            Map<String, Object> data = new HashMap<>(16);
            data.put("applyBillNo", applyBillNo);
            data.put("planNumber", record.getString("assessplannumber"));
            data.put("planName", record.getString("assessplanname"));
            data.put("applyType", record.getString("applytype"));

            // The name is looked up only when a type is present: an unknown code gives a null
            // applyTypeName, and an empty type leaves the key out.
            if (HRStringUtils.isNotEmpty(MapUtils.getString(data, "applyType"))) {
                data.put("applyTypeName", applyTypeNameMap.get(MapUtils.getString(data, "applyType")));
            }

            // jobId and jobGradeId are the caller's values, while the names come from the matched
            // record. Which of jobGradeName and jobLevelName is filled depends on which field
            // formatRecord set.
            data.put("jobId", jobId);
            data.put("jobName", record.getString("applyjob.name"));
            data.put("jobGradeId", jobGradeId);
            data.put("jobGradeName", record.getString("applygrade.name"));
            data.put("jobLevelName", record.getString("applylevel.name"));
            data.put("enableDate", enableDate);

            data.put("applyBillId", applyBillId);
            dataList.add(data);
        }

        return dataList;
    }

    private Map<String, String> getApplyTypeName(DynamicObject[] records) {
        // An empty map for no records lets the caller's lookups return null instead of failing.
        if (records == null || records.length == 0) {
            return Collections.emptyMap();
        }

        // The first record's applytype metadata stands for all records, which come from one entity
        // type; the property is cast to ComboProp.
        DynamicObject record = records[0];
        ComboProp comboProp = (ComboProp) record.getDataEntityType().getProperties().get("applytype");

        // Maps each combo value to its name in the current locale; if two items share a value, the
        // later name wins.
        return comboProp.getComboItems().stream()
                .collect(Collectors.toMap(ValueMapItem::getValue,
                        row -> row.getName().getLocaleValue(),
                        (oldValue, newValue) -> newValue));
    }
}
