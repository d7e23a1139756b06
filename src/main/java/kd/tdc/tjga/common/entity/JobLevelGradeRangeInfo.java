package kd.tdc.tjga.common.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 职位的职层、职等范围信息
 * A job with its level/grade schemes and ranges. The job's own ranges are set with
 * setJoblevelRanges/setJobgradeRanges; the fallback ranges (job class, job family, scheme) only
 * fill a list that is still empty, through setLevelRangesIfEmpty/setGradeRangesIfEmpty.
 */
public class JobLevelGradeRangeInfo {

    /** 职位编码 (job number) */
    private String jobNumber;
    /** 创建组织 (creating org) */
    private DynamicObject createOrg;
    /** 职位体系 (job scheme) */
    private DynamicObject jobscm;
    /** 职位序列 (job sequence) */
    private DynamicObject jobseq;
    /** 职位族 (job family) */
    private DynamicObject jobfamily;
    /** 职位类 (job class) */
    private DynamicObject jobclass;
    /** 职位id (job id) */
    private long jobId;
    /** 职层体系id，无则为 0 (job level scheme id, 0 when none) */
    private Long joblevelScmid;
    /** 职等体系id，无则为 0 (job grade scheme id, 0 when none) */
    private Long jobgradeScmid;
    /** 职层范围 (job level ranges) */
    private List<DynamicObject> joblevelRanges;
    /** 职等范围，可为空 (job grade ranges, may be null) */
    private List<DynamicObject> jobgradeRanges;

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setCreateOrg(DynamicObject createOrg) {
        this.createOrg = createOrg;
    }

    public void setJobscm(DynamicObject jobscm) {
        this.jobscm = jobscm;
    }

    public DynamicObject getJobseq() {
        return jobseq;
    }

    public void setJobseq(DynamicObject jobseq) {
        this.jobseq = jobseq;
    }

    public void setJobfamily(DynamicObject jobfamily) {
        this.jobfamily = jobfamily;
    }

    public void setJobclass(DynamicObject jobclass) {
        this.jobclass = jobclass;
    }

    /**
     * This is a primitive, so it reads 0 until set, unlike the nullable scheme ids.
     */
    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    /**
     * This returns null until set, not 0, so a "no scheme" test must cover both.
     */
    public Long getJoblevelScmid() {
        return joblevelScmid;
    }

    public void setJoblevelScmid(Long joblevelScmid) {
        this.joblevelScmid = joblevelScmid;
    }

    public Long getJobgradeScmid() {
        return jobgradeScmid;
    }

    public void setJobgradeScmid(Long jobgradeScmid) {
        this.jobgradeScmid = jobgradeScmid;
    }

    /**
     * This overwrites unconditionally. Call it before the IfEmpty fallbacks, or it replaces a
     * fallback already set.
     */
    public void setJoblevelRanges(List<DynamicObject> joblevelRanges) {
        this.joblevelRanges = joblevelRanges;
    }

    /**
     * 职层范围为空时才设置
     * Sets the level ranges only while they are null or empty.
     */
    public void setLevelRangesIfEmpty(List<DynamicObject> levelRanges) {
        // An empty list counts as unset, so the first non-empty fallback wins. The list is kept by
        // reference, not copied.
        if (joblevelRanges == null || joblevelRanges.isEmpty()) {
            this.joblevelRanges = levelRanges;
        }
    }

    /**
     * This may return null when neither the job nor any fallback set grade ranges.
     */
    public List<DynamicObject> getJobgradeRanges() {
        return jobgradeRanges;
    }

    public void setJobgradeRanges(List<DynamicObject> jobgradeRanges) {
        this.jobgradeRanges = jobgradeRanges;
    }

    /**
     * 职等范围为空时才设置
     * Sets the grade ranges only while they are null or empty.
     */
    public void setGradeRangesIfEmpty(List<DynamicObject> gradeRanges) {
        // As with levels, an empty list here can be replaced by a later fallback.
        if (jobgradeRanges == null || jobgradeRanges.isEmpty()) {
            this.jobgradeRanges = gradeRanges;
        }
    }
}
