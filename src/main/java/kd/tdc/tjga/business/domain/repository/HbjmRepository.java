/*
 * Reads records of several hbjm entities, creating a new helper on each call rather than keeping
 * static ones. The list methods narrow level by level: hbjm_jobscmhr rows alone, then
 * hbjm_jobseqscm rows by jobscm ids, then hbjm_jobfamilyscm rows by jobscm and jobseq ids, then
 * hbjm_jobclassscm rows by jobscm, jobseq and jobfamily ids. These methods take an isShowDisable
 * flag that picks the enable filter, and the three list methods after the first also drop rows
 * whose initstatus is 0 or 1. The remaining methods read one row or an array from the grade and
 * level entities by caller filters.
 */
package kd.tdc.tjga.business.domain.repository;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Hbjm 数据仓库类
 */
public class HbjmRepository {
	
	/**
	 * When isShowDisable is true, keeps rows whose enable is not 10; when false, keeps only enable
	 * 1. queryOriginalArray returns id, name and enable for the matches.
	 */
	public static DynamicObject[] queryJobScm(boolean isShowDisable) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
		QFilter enableFilter;
		if(isShowDisable) {
			enableFilter = new QFilter("enable", "!=", "10");
		}else {
			enableFilter = new QFilter("enable", "=", "1");
		}
		return serviceHelper.queryOriginalArray("id,name,enable", new QFilter[] {enableFilter});
	}
	
	/**
	 * isShowDisable must not be null, since the if unboxes the Boolean. True accepts enable 1 or 0
	 * and false only 1; rows with initstatus 0 or 1 are excluded in both cases.
	 */
	public static DynamicObject[] queryJObSeqScmByScmId(List<Long> jobScmIds,Boolean isShowDisable) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqscm");
		QFilter enableFilter;
		if(isShowDisable) {
			enableFilter = new QFilter("jobseq.enable", "in", Arrays.asList("1","0"));
		}else {
			enableFilter = new QFilter("jobseq.enable", "=", "1");
		}
		QFilter scmFilter = new QFilter("jobscm", "in", jobScmIds);
		QFilter initstatusFilter = new QFilter("jobseq.initstatus", "not in", new String[] {"0","1"});
		return serviceHelper.queryOriginalArray("jobseq.name,jobseq,jobseq.enable,jobscm", new QFilter[] {scmFilter,enableFilter,initstatusFilter});
	}
	
	/**
	 * Applies the same enable rule as the sequence query to jobfamily; rows must match both the
	 * jobscm and the jobseq id lists.
	 */
	public static DynamicObject[] queryJObFamilyScmByScmId(List<Long> jobScmIds,List<Long> jobSeqIds, Boolean isShowDisable) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyscm");
		QFilter enableFilter;
		if(isShowDisable) {
			enableFilter = new QFilter("jobfamily.enable", "in", Arrays.asList("1","0"));
		}else {
			enableFilter = new QFilter("jobfamily.enable", "=", "1");
		}
		QFilter scmFilter = new QFilter("jobscm", "in", jobScmIds);
		QFilter seqFilter = new QFilter("jobseq", "in", jobSeqIds);
		QFilter initstatusFilter = new QFilter("jobfamily.initstatus", "not in", new String[] {"0","1"});
		return serviceHelper.queryOriginalArray("jobfamily.name,jobseq,jobfamily,jobfamily.enable,jobscm", new QFilter[] {scmFilter,enableFilter,seqFilter,initstatusFilter});
	}
	
	/**
	 * Here the sequence is reached through jobfamily.jobseq, and the selected fields include
	 * jobclass.parent.
	 */
	public static DynamicObject[] queryJobClassScm(List<Long> jobScmIds,List<Long> jobSeqIds,List<Long> jobFamilyIds, Boolean isShowDisable) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
		QFilter enableFilter;
		if(isShowDisable) {
			enableFilter = new QFilter("jobclass.enable", "in", Arrays.asList("1","0"));
		}else {
			enableFilter = new QFilter("jobclass.enable", "=", "1");
		}
		QFilter scmFilter = new QFilter("jobscm", "in", jobScmIds);
		QFilter seqFilter = new QFilter("jobfamily.jobseq", "in", jobSeqIds);
		QFilter familyFilter = new QFilter("jobfamily", "in", jobFamilyIds);
		QFilter initstatusFilter = new QFilter("jobclass.initstatus", "not in", new String[] {"0","1"});
		return serviceHelper.queryOriginalArray("jobclass.name,jobscm,jobfamily.jobseq,jobfamily,jobclass,jobclass.enable,jobclass.parent", new QFilter[] {scmFilter,enableFilter,seqFilter,familyFilter,initstatusFilter});
	}
	
	/**
	 * In this single-id variant, each filter uses equality and no initstatus filter is applied.
	 * Rows come back through loadDynamicObjectArray with no field list.
	 */
	public static DynamicObject[] queryJobClassScm(Long jobScmId,Long jobSeqId,Long jobFamilyId, Boolean isShowDisable) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
		QFilter enableFilter;
		if(isShowDisable) {
			enableFilter = new QFilter("jobclass.enable", "in", Arrays.asList("1","0"));
		}else {
			enableFilter = new QFilter("jobclass.enable", "=", "1");
		}
		QFilter scmFilter = new QFilter("jobscm", "=", jobScmId);
		QFilter seqFilter = new QFilter("jobfamily.jobseq", "=", jobSeqId);
		QFilter familyFilter = new QFilter("jobfamily", "=", jobFamilyId);
		return serviceHelper.loadDynamicObjectArray(new QFilter[] {scmFilter,enableFilter,seqFilter,familyFilter});
	}

	/**
	 * Returns one hbjm_jobgradescmhr row with its entryentity id, seq and jobgrade_name fields.
	 */
	public static DynamicObject queryJobScmByFilter(QFilter[] qFilter) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
		return hrBaseServiceHelper.queryOne("id,boid,sourcevid,entryentity.id,entryentity.seq,entryentity.jobgrade_name", qFilter);
	}

	/**
	 * Returns one hbjm_joblevelscmhr row with its entryentity id, seq and joblevel_name fields.
	 */
	public static DynamicObject queryJobLevelScmByFilter(QFilter[] qFilter){
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
		return hrBaseServiceHelper.queryOne("id,boid,sourcevid,entryentity.id,entryentity.seq,entryentity.joblevel_name", qFilter);
	}

	/**
	 * An empty properties string loads the matching rows with loadDynamicObjectArray; otherwise
	 * query returns the named fields. The three methods below follow the same rule.
	 */
	public static DynamicObject[] queryJobGradehrByFilter(String properties,QFilter[] qFilter){
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradehr");
		if (HRStringUtils.isEmpty(properties)){
			return serviceHelper.loadDynamicObjectArray(qFilter);
		}
		return serviceHelper.query(properties,qFilter);
	}

	public static DynamicObject[] queryJobLevelHrByFilter(String properties,QFilter[] qFilter){
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
		if (HRStringUtils.isEmpty(properties)){
			return serviceHelper.loadDynamicObjectArray(qFilter);
		}
		return serviceHelper.query(properties,qFilter);
	}

	public static DynamicObject[] queryJobLevelhrByFilter(String properties,QFilter[] qFilter){
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
		if (HRStringUtils.isEmpty(properties)){
			return serviceHelper.loadDynamicObjectArray(qFilter);
		}
		return serviceHelper.query(properties,qFilter);
	}

	public static DynamicObject[] queryJobScmByFilter(String properties,QFilter[] qFilter){
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
		if (HRStringUtils.isEmpty(properties)){
			return serviceHelper.loadDynamicObjectArray(qFilter);
		}
		return serviceHelper.query(properties,qFilter);
	}
}
