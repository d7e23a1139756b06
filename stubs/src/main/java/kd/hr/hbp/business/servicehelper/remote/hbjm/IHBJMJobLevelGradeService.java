// Stand-in for the host platform's hbjm IHBJMJobLevelGradeService (called through HRMServiceHelper): level and grade ranges of jobs, from "hbjm_jobhr", "hbjm_joblevelhr" and "hbjm_jobgradehr" rows in the store.
package kd.hr.hbp.business.servicehelper.remote.hbjm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位的职级职等范围 (level and grade ranges of jobs).
 * <p>
 * 职位行 hbjm_jobhr (按 boid，优先当前版本；否则按 id): number, name, createorg, jobscm, jobseq, jobfamily, jobclass,
 * joblevelscm, lowjoblevel, highjoblevel, jobgradescm, lowjobgrade, highjobgrade。
 * 范围 = 方案内序号在最低与最高之间的职级 (hbjm_joblevelhr {joblevelscm, joblevelseq}) 或职等
 * (hbjm_jobgradehr {jobgradescm, jobgradeseq})，按序号升序；未设上下限则不限
 * (a range is the levels/grades of the job's scheme whose seq lies between the job's lowest and highest, by seq).
 */
public class IHBJMJobLevelGradeService {

    /**
     * @param jobIds 职位 boid (job boids)
     * @return {code: "200", data: [每个职位一个 Map]}；Map: jobId, success, exist, 以及存在时 jobNumber, jobName, createOrg, jobscm,
     *         jobseq, jobfamily, jobclass (DynamicObject), job_joblevel / job_jobgrade {id: 方案 id (Long), ranges: List&lt;DynamicObject&gt;}
     */
    public Map<String, Object> getAllJobLevelGradeRangeInfoByJobId(List<Long> jobIds) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Long jobId : jobIds) {
            Map<String, Object> info = new HashMap<>(16);
            info.put("jobId", jobId);
            info.put("success", Boolean.TRUE);
            DynamicObject job = findJob(jobId);
            info.put("exist", job != null);
            if (job != null) {
                info.put("jobNumber", job.getString("number"));
                info.put("jobName", job.getString("name"));
                info.put("createOrg", job.getDynamicObject("createorg"));
                info.put("jobscm", job.getDynamicObject("jobscm"));
                info.put("jobseq", job.getDynamicObject("jobseq"));
                info.put("jobfamily", job.getDynamicObject("jobfamily"));
                info.put("jobclass", job.getDynamicObject("jobclass"));
                info.put("job_joblevel", range(job, "hbjm_joblevelhr", "joblevelscm", "joblevelseq", "lowjoblevel", "highjoblevel"));
                info.put("job_jobgrade", range(job, "hbjm_jobgradehr", "jobgradescm", "jobgradeseq", "lowjobgrade", "highjobgrade"));
            }
            data.add(info);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", "200");
        result.put("data", data);
        return result;
    }

    private static DynamicObject findJob(Long jobId) {
        DynamicObject[] versions = HRBaseServiceHelper.find("hbjm_jobhr", new QFilter[] {new QFilter("boid", "=", jobId)}, null, -1);
        for (DynamicObject version : versions) {
            if ("1".equals(version.getString("iscurrentversion"))) {
                return version;
            }
        }
        if (versions.length > 0) {
            return versions[0];
        }
        DynamicObject[] byId = HRBaseServiceHelper.find("hbjm_jobhr", new QFilter[] {new QFilter("id", "=", jobId)}, null, 1);
        return byId.length == 0 ? null : byId[0];
    }

    private static Map<String, Object> range(DynamicObject job, String entity, String scmField, String seqField, String lowField,
            String highField) {
        Map<String, Object> range = new HashMap<>(4);
        long scmId = job.getLong(scmField);
        range.put("id", scmId);
        List<DynamicObject> ranges = new ArrayList<>();
        if (scmId != 0L) {
            DynamicObject low = job.getDynamicObject(lowField);
            DynamicObject high = job.getDynamicObject(highField);
            for (DynamicObject item : HRBaseServiceHelper.find(entity, new QFilter[] {new QFilter(scmField, "=", scmId)}, null, -1)) {
                int seq = item.getInt(seqField);
                if ((low == null || seq >= low.getInt(seqField)) && (high == null || seq <= high.getInt(seqField))) {
                    ranges.add(item);
                }
            }
            ranges.sort(Comparator.comparingInt(item -> item.getInt(seqField)));
        }
        range.put("ranges", ranges);
        return range;
    }
}
