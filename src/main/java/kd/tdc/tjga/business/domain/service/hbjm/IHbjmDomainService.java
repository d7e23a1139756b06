/*
 * Declares job level and job grade lookups: the level and grade range allowed for one job or a
 * list of jobs, and the level or grade records for sets of ids. Range results come back as
 * JobLevelGradeRangeInfo, either alone or in a Long-keyed map. Level and grade records come back
 * as DynamicObject arrays. Two level lookups with near-identical names, getJobLevelsByJobLevelsIds
 * and getJobLevelsByJobLevelIds, both take a Set of ids.
 */
package kd.tdc.tjga.business.domain.service.hbjm;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.common.entity.JobLevelGradeRangeInfo;

/**
* <Description>晋升参数技术版</Description>
* 
*/
public interface IHbjmDomainService {

	/**
	 * The implementation is obtained from ServiceFactory by interface type.
	 */
	static IHbjmDomainService getInstance() {
		return ServiceFactory.getService(IHbjmDomainService.class);
	}

	/**
	 * <Description>根据岗位id获取对应的职级职等范围</Description>
	 * @param jobId
	 * @return
	 */
	public JobLevelGradeRangeInfo getJobLevelGradeRangeInfoByJobId(Long jobId);

	/**
	 * <Description>根据职等ids获取职等动态对象</Description>
	 * @param jobGradesIds
	 * @return
	 */
	public DynamicObject[] getJobGradesByJobGradesIds(Set<Long> jobGradesIds);

	/**
	 * <Description>根据职级ids获取职级动态对象</Description>
	 * @param jobLevelsIds
	 * @return
	 */
	public DynamicObject[] getJobLevelsByJobLevelsIds(Set<Long> jobLevelsIds);

	/**
	 * <Description>根据职级ids获取职级动态对象</Description>
	 * @param jobLevelIds
	 * @return
	 */
	public DynamicObject[] getJobLevelsByJobLevelIds(Set<Long> jobLevelIds);

	/**
	 * <Description>根据岗位ids获取对应岗位的职等职级范围</Description>
	 * @param jobIds
	 * @return
	 */
	public Map<Long, JobLevelGradeRangeInfo> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);
	
}
