/*
 * Pushes approved job grade and level changes into the personnel change service. For each record
 * it builds a params map of person identifiers and a valueMap of job relation fields. Both are
 * enriched by lookups of the employee's file and of the applied job's sequence and scheme info,
 * then sent to the remote executeActionPersonalChange action. The result's success flag decides
 * the sync status written on each record, and the whole array is saved afterwards.
 */
package kd.tdc.tjga.business.application.external;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tjga.business.domain.repository.tdcs.TJGARecordRepository;
import kd.tdc.tjga.business.domain.service.hbjm.IHbjmDomainService;
import kd.tdc.tjga.common.entity.JobLevelGradeRangeInfo;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;

public class ChgService {
    /**
     * Action id sent as chgActionId in every change request, the same for all records.
     */
    private static final Long CHG_ACTION_ID = 1370L;

    private static final Log LOGGER = LogFactory.getLog(ChgService.class);

    /**
     * 生效异动
     * @param effectTime 生效时间
     * @param records 异动信息
     */
    public void effectChg(final Date effectTime, final DynamicObject[] records){
        LOGGER.info("effectChg.size{}, effecttime:{}", records.length, effectTime);
        // Each record is sent on its own and only gets a sync status here; the array is saved even
        // when a later record throws, so the records already changed keep their sync status.
        try {
            Arrays.stream(records).forEach(this::effectChg);
        } finally {
            TJGARecordRepository.save(records);
        }
    }

    /**
     * Builds one change request from a record and writes the outcome into its syncstatus field;
     * saving is left to the public effectChg.
     */
    private void effectChg(final DynamicObject record){
        Map<String, Object> params = new HashMap<>(16);
        // 人员信息
        params.put("personId", record.getLong("person.id"));
        params.put("employeeId", record.getLong("employee.id"));
        // Adds cmpEmpId, depEmpId and erManFileId only when a file is found for the record's
        // position relation; otherwise the request goes out without them.
        queryPersonInfo(record.getLong("talentfile.empposrel.id"), params);
        params.put("chgActionId", CHG_ACTION_ID);
        // enabledate must be set, since a null date throws here and stops the remaining records;
        // getTime sends it as epoch milliseconds.
        params.put("effectTime", record.getDate("enabledate").getTime());
        Map<String, Object> valueMap = new HashMap<>(16);
        // The system max date as end date leaves the new job relation open-ended.
        valueMap.put("1310_S_empjobrel_enddate", HRDateTimeUtils.getSysMaxDate());
        valueMap.put("1310_S_empjobrel_variationtype", 102030L);
        valueMap.put("1310_S_empjobrel_jobgrade", record.getLong("applygrade.id"));
        valueMap.put("1310_S_empjobrel_joblevel", record.getLong("applylevel.id"));
        valueMap.put("1310_S_empjobrel_hrbu", record.getLong("talentfile.org.id"));
        valueMap.put("1310_S_empjobrel_position", record.getLong("talentfile.position.id"));
        valueMap.put("1310_S_empjobrel_jobscm", record.getLong("applyjob.jobscm.id"));
        valueMap.put("1310_S_empjobrel_jobfamily", record.getLong("applyjob.jobfamily.id"));
        valueMap.put("1310_S_empjobrel_job", record.getLong("applyjob.id"));
        valueMap.put("1310_S_empjobrel_company", record.getLong("talentfile.company.id"));
        valueMap.put("1310_S_empjobrel_jobclass", record.getLong("applyjob.jobclass.id"));

        // 根据申请职位查询职位序列及职级职等方案信息
        queryJobInfo(record.getLong("applyjob.id"), valueMap);
        params.put("valueMap", valueMap);

        LOGGER.info("effectChg.begin");
        // The remote service is expected to return a map holding "success" and, on failure,
        // "errorMsg".
        Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                "executeActionPersonalChange", new Object[]{params});
        LOGGER.info("effectChg.end");

        // Unboxing fails if the result map or its success entry is absent, which stops the
        // remaining records; the records done before are still saved.
        boolean success = (boolean)result.get("success");
        if(!success){
            String errorMsg = (String)result.get("errorMsg");
            LOGGER.error("effectChg.error error:{}", errorMsg);
            // A failure is only logged and marked, with no exception, so the loop goes on to the
            // next record.
            record.set("syncstatus", TjgaRecordSyncStatusEnum.FAIL_SYNC.getCode());
        }else{
            record.set("syncstatus", TjgaRecordSyncStatusEnum.SUCCESS_SYNC.getCode());
        }
    }

    /**
     * Reads one hspm_ermanfile row by the employee-position relation id and copies its company,
     * department and file ids into params.
     */
    private void queryPersonInfo(long empPosRelId, Map<String, Object> params){

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        QFilter qFilter = new QFilter("empposrel", "=", empPosRelId);
        DynamicObject ermanFile = serviceHelper.queryOne("cmpemp, depemp, boid", qFilter);
        if(!HRObjectUtils.isEmpty(ermanFile)){
            params.put("cmpEmpId", ermanFile.getLong("cmpemp.id"));
            params.put("depEmpId", ermanFile.getLong("depemp.id"));
            params.put("erManFileId", ermanFile.getLong("boid"));
        }
    }

    /**
     * Writes the job sequence id and the level and grade scheme ids for the applied job; a found
     * info object with a null job sequence would throw at getJobseq().getLong.
     */
    private void queryJobInfo(final long jobId, final Map<String, Object> valueMap){
        JobLevelGradeRangeInfo jobLevelGradeRangeInfo = IHbjmDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(jobId);
        if(!HRObjectUtils.isEmpty(jobLevelGradeRangeInfo)){
            valueMap.put("1310_S_empjobrel_jobseq", jobLevelGradeRangeInfo.getJobseq().getLong("id"));
            valueMap.put("1310_S_empjobrel_joblevelscm", jobLevelGradeRangeInfo.getJoblevelScmid());
            valueMap.put("1310_S_empjobrel_jobgradescm", jobLevelGradeRangeInfo.getJobgradeScmid());
        }
    }
}
