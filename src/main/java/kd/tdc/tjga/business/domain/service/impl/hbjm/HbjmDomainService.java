/*
 * Resolves job level and job grade range data for jobs through a remote hbjm service, and reads
 * grade and level records through HbjmRepository. The batch method splits job ids into parts of
 * 500 and calls the service once per part. It turns each entry marked successful and existing into
 * a JobLevelGradeRangeInfo keyed by job id. It then fills in scheme ids and ranges, taking ranges
 * from the job's own data first and falling back to job class, job family and job scheme in that
 * order. The single-job lookup delegates to the batch path.
 */
package kd.tdc.tjga.business.domain.service.impl.hbjm;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.HbjmRepository;
import kd.tdc.tjga.business.domain.service.hbjm.IHbjmDomainService;
import kd.tdc.tjga.common.entity.JobLevelGradeRangeInfo;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

public class HbjmDomainService implements IHbjmDomainService {
    private static final Log LOGGER = LogFactory.getLog(HbjmDomainService.class);

    @Override
    public JobLevelGradeRangeInfo getJobLevelGradeRangeInfoByJobId(Long jobBoid) {
        // Wraps the id in a one-element list and returns null when the batch map has no entry for
        // it, for example when the reply failed or marked the job as not existing.
        return getJobLevelGradeRangeInfoByJobIds(Lists.newArrayList(jobBoid)).get(jobBoid);
    }

    @Override
    public DynamicObject[] getJobGradesByJobGradesIds(Set<Long> jobGradeIds) {
        // Reads id, number, jobgradeseq and entryboid for the given grade ids with an "in" filter.
        return HbjmRepository.queryJobGradehrByFilter("id,number,jobgradeseq,entryboid",
            new QFilter[] {new QFilter("id", "in", jobGradeIds)});
    }

    @Override
    public DynamicObject[] getJobLevelsByJobLevelIds(Set<Long> jobLevelIds) {
        // Uses the same field pattern as the grade query, reading level records with joblevelseq.
        return HbjmRepository.queryJobLevelhrByFilter("id,number,joblevelseq,entryboid",
            new QFilter[] {new QFilter("id", "in", jobLevelIds)});
    }

    @Override
    public DynamicObject[] getJobLevelsByJobLevelsIds(Set<Long> jobLevelIds) {
        // Runs the same level query and field list as getJobLevelsByJobLevelIds.
        return HbjmRepository.queryJobLevelhrByFilter("id,number,joblevelseq,entryboid",
            new QFilter[] {new QFilter("id", "in", jobLevelIds)});
    }

    @Override
    public Map<Long, JobLevelGradeRangeInfo> getJobLevelGradeRangeInfoByJobIds(List<Long> jobBoids) {
        if (CollectionUtils.isEmpty(jobBoids)) {
            return Collections.emptyMap();
        }
        LOGGER.info("jobBoids.size():{}",jobBoids.size());
        Map<Long, JobLevelGradeRangeInfo> resultMap = Maps.newHashMapWithExpectedSize(jobBoids.size());
        // Sets the batch size for remote calls. For example, 1200 ids become parts of 500, 500 and
        // 200, so three calls are made.
        int partitionLength = 500;
        List<List<Long>> jobIdParts = new ArrayList<>(16);
        // Lists.partition returns consecutive sublist views of the input. A list of 500 or fewer
        // ids is sent as a single batch.
        if (jobBoids.size() > partitionLength) {
            jobIdParts = Lists.partition(jobBoids, partitionLength);
        } else {
            jobIdParts.add(jobBoids);
        }

        for (List<Long> jobIds : jobIdParts) {
            Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbjm",
                "IHBJMJobLevelGradeService", "getAllJobLevelGradeRangeInfoByJobId", new Object[] {jobIds});
            // A code other than "200" skips only this batch, and entries from the other batches
            // still reach the result map.
            if (!HRStringUtils.equals("200", responseMap.get("code").toString())) {
                LOGGER.error("getJobLevelGradeRangeInfoByJobIds fail! {}", JSONObject.toJSONString(responseMap));
                continue;
            }
            List<Map<String, Object>> dataList =
                (List<Map<String, Object>>) responseMap.get("data");
            // A successful reply with no data list is logged and skipped in the same way as a
            // failed one.
            if (dataList == null || dataList.size() == 0) {
                LOGGER.error("getJobLevelGradeRangeInfoByJobIds data is empty! {}", JSONObject.toJSONString(responseMap));
                continue;
            }
            for (Map<String, Object> data : dataList) {
                // Both flags are compared through their string form, so an entry is kept only when
                // success and exist both read "true". Any other entry is logged and left out of
                // the result.
                if (Boolean.parseBoolean(data.get("success").toString()) && Boolean.parseBoolean(data.get("exist").toString())) {
                    JobLevelGradeRangeInfo jobLevelGradeRangeInfo = new JobLevelGradeRangeInfo();
                    jobLevelGradeRangeInfo.setJobNumber((String)data.get("jobNumber"));
                    LOGGER.info("jobName:{}", TjgaObjectUtils.toJSONString(data.get("jobName")));
                    jobLevelGradeRangeInfo.setCreateOrg((DynamicObject)data.get("createOrg"));
                    jobLevelGradeRangeInfo.setJobscm((DynamicObject)data.get("jobscm"));
                    jobLevelGradeRangeInfo.setJobseq((DynamicObject)data.get("jobseq"));
                    jobLevelGradeRangeInfo.setJobfamily((DynamicObject)data.get("jobfamily"));
                    jobLevelGradeRangeInfo.setJobclass((DynamicObject)data.get("jobclass"));
                    // jobId is parsed from the value's string form, so a numeric or string value
                    // both work as long as it holds digits.
                    long jobId = Long.parseLong(data.get("jobId").toString());
                    jobLevelGradeRangeInfo.setJobId(jobId);
                    LOGGER.info("jobId:{}, simple jobinfoMap:{}" , jobId, TjgaObjectUtils.toJSONString(jobLevelGradeRangeInfo));
                    // Scheme ids and ranges are filled before the object is stored, so every entry
                    // in the map already carries them.
                    this.fillJobLevelGradeRangesAndScm(data, jobLevelGradeRangeInfo);
                    // A later entry with the same jobId replaces an earlier one in the map.
                    resultMap.put(jobId, jobLevelGradeRangeInfo);
                } else {
                    LOGGER.error("cannot find data: {}", JSONObject.toJSONString(data));
                }
            }
        }
        return resultMap;
    }

    /**
     * Sets the level and grade scheme ids from the job_joblevel and job_jobgrade maps. Each id
     * defaults to 0 when its map is missing or its id is 0. It then resolves each range list by
     * fallback and passes it to the matching IfEmpty setter.
     */
    private void fillJobLevelGradeRangesAndScm(Map<String, Object> rpcQueryDataMap, JobLevelGradeRangeInfo jobLevelGradeRangeInfo) {
        // 处理job对应的职务体系
        Object joblevelScmid = Long.valueOf(0);
        Map<String, Object> job_joblevel = (Map<String, Object>) rpcQueryDataMap.get("job_joblevel");
        // The id is cast to Long before the comparison, so a present map must hold a non-null Long
        // id here.
        if (job_joblevel != null && (Long) job_joblevel.get("id") != 0) {
            joblevelScmid = job_joblevel.get("id");
        }
        jobLevelGradeRangeInfo.setJoblevelScmid((Long) joblevelScmid);
        // 处理岗位对应的职务范围
        List<DynamicObject> jobLevelRanges = getJobLevelRanges(job_joblevel, rpcQueryDataMap, jobLevelGradeRangeInfo);
        // Receives the resolved list, which is empty when no source had ranges.
        jobLevelGradeRangeInfo.setLevelRangesIfEmpty(jobLevelRanges);
        // 处理job对应的职级体系
        Object jobgradeScmid = Long.valueOf(0);
        Map<String,Object> job_jobgrade = (Map<String,Object>)rpcQueryDataMap.get("job_jobgrade");
        if(job_jobgrade!=null && (Long)job_jobgrade.get("id")!=0){
            jobgradeScmid = job_jobgrade.get("id");
        }
        // Uses the same defaulting as the level scheme id: a missing map or a zero id leaves 0.
        jobLevelGradeRangeInfo.setJobgradeScmid((Long) jobgradeScmid);
        // 处理岗位对应的职级范围
        List<DynamicObject> jobgradeRanges = getJobGradeRanges(job_jobgrade, rpcQueryDataMap, jobLevelGradeRangeInfo);
        jobLevelGradeRangeInfo.setGradeRangesIfEmpty(jobgradeRanges);
    }


    /**
     * Returns the first non-empty ranges list, checking job, then job class, job family and job
     * scheme. For example, if job_joblevel has no ranges but both jobclass_joblevel and
     * jobfamily_joblevel do, the class list wins. Only the job's own ranges are also stored
     * through setJoblevelRanges.
     */
    private List<DynamicObject> getJobLevelRanges(Map<String, Object> jobJobLevel, Map<String,Object> rpcQueryDataMap, JobLevelGradeRangeInfo jobLevelGradeRangeInfo){
        List<DynamicObject> jobLevelRanges = new ArrayList<>();
        Map<String,Object> jobFamilyJobLevel = (Map<String,Object>)rpcQueryDataMap.get("jobfamily_joblevel");
        Map<String,Object> jobClassJobLevel = (Map<String,Object>)rpcQueryDataMap.get("jobclass_joblevel");
        Map<String,Object> jobScmJobLevel = (Map<String,Object>)rpcQueryDataMap.get("jobscm_joblevel");
        if(jobJobLevel != null && !CollectionUtils.isEmpty((List<Object>)jobJobLevel.get("ranges"))){
            jobLevelRanges = (List<DynamicObject>)jobJobLevel.get("ranges");
            jobLevelGradeRangeInfo.setJoblevelRanges(jobLevelRanges);
            LOGGER.info("job_joblevel ranges:{}",TjgaObjectUtils.toJSONString(jobLevelRanges));
        }else if(jobClassJobLevel != null && !CollectionUtils.isEmpty((List<Object>)jobClassJobLevel.get("ranges"))){
            jobLevelRanges = (List<DynamicObject>)jobClassJobLevel.get("ranges");
            LOGGER.info("jobclass_joblevel ranges:{}",TjgaObjectUtils.toJSONString(jobLevelRanges));
        }else if(jobFamilyJobLevel != null && !CollectionUtils.isEmpty((List<Object>)jobFamilyJobLevel.get("ranges"))){
            jobLevelRanges = (List<DynamicObject>)jobFamilyJobLevel.get("ranges");
            LOGGER.info("jobfamily_joblevel ranges:{}",TjgaObjectUtils.toJSONString(jobLevelRanges));
        }else if(jobScmJobLevel!= null && !CollectionUtils.isEmpty((List<Object>)jobScmJobLevel.get("ranges"))){
            jobLevelRanges = (List<DynamicObject>)jobScmJobLevel.get("ranges");
            LOGGER.info("jobscm_joblevel ranges:{}",TjgaObjectUtils.toJSONString(jobLevelRanges));
        }
        // When no source has ranges, a fresh empty list is returned rather than null.
        return jobLevelRanges;
    }

    /**
     * Returns the first non-empty grade ranges list in the same order as the level lookup: job,
     * job class, job family, job scheme. Only the job's own list is also stored through
     * setJobgradeRanges.
     */
    private List<DynamicObject> getJobGradeRanges(Map<String, Object> jobJobGrade, Map<String,Object> rpcQueryDataMap, JobLevelGradeRangeInfo jobLevelGradeRangeInfo){
        List<DynamicObject> jobGradeRanges = new ArrayList<>();
        Map<String,Object> jobFamilyJobGrade = (Map<String,Object>)rpcQueryDataMap.get("jobfamily_jobgrade");
        Map<String,Object> jobClassJobGrade = (Map<String,Object>)rpcQueryDataMap.get("jobclass_jobgrade");
        Map<String,Object> jobScmJobGrade = (Map<String,Object>)rpcQueryDataMap.get("jobscm_jobgrade");
        if(jobJobGrade != null && !CollectionUtils.isEmpty((List<Object>)jobJobGrade.get("ranges"))){
            jobGradeRanges = (List<DynamicObject>)jobJobGrade.get("ranges");
            jobLevelGradeRangeInfo.setJobgradeRanges(jobGradeRanges);
            LOGGER.info("job_jobgrade ranges:{}",TjgaObjectUtils.toJSONString(jobGradeRanges));
        }else if(jobClassJobGrade != null && !CollectionUtils.isEmpty((List<Object>)jobClassJobGrade.get("ranges"))){
            jobGradeRanges = (List<DynamicObject>)jobClassJobGrade.get("ranges");
            LOGGER.info("jobclass_jobgrade ranges:{}",TjgaObjectUtils.toJSONString(jobGradeRanges));
        }else if(jobFamilyJobGrade != null && !CollectionUtils.isEmpty((List<Object>)jobFamilyJobGrade.get("ranges"))){
            jobGradeRanges = (List<DynamicObject>)jobFamilyJobGrade.get("ranges");
            LOGGER.info("jobfamily_jobgrade ranges:{}",TjgaObjectUtils.toJSONString(jobGradeRanges));
        }else if(jobScmJobGrade!= null && !CollectionUtils.isEmpty((List<Object>)jobScmJobGrade.get("ranges"))){
            jobGradeRanges = (List<DynamicObject>)jobScmJobGrade.get("ranges");
            LOGGER.info("jobscm_jobgrade ranges:{}",TjgaObjectUtils.toJSONString(jobGradeRanges));
        }
        // When no source has ranges, this returns the fresh empty list created at the start.
        return jobGradeRanges;
    }
}
