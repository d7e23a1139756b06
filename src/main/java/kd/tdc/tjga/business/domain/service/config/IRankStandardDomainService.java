/*
 * Declares rank-standard queries by record id, by job id, by a list of job ids, by number within
 * an organization, or by QFilter conditions. Each query loads only the requested properties.
 */
package kd.tdc.tjga.business.domain.service.config;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>职级标准领域服务</Description>
* 
*/
public interface IRankStandardDomainService {

	static IRankStandardDomainService getInstance() {
		return ServiceFactory.getService(IRankStandardDomainService.class);
	}

	/**
	 * <Description>根据id查询晋升标准</Description>
	 * @param selectProperties
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryRankStandardById(String selectProperties, Long pkId);

	/**
	 * <Description>根据条件查询晋升标准</Description>
	 * @param selectProperties
	 * @param qFilters
	 * @return
	 */
	public DynamicObject[] queryRankStandards(String selectProperties, QFilter[] qFilters);

	/**
	 * <Description>获取单个职级标准</Description>
	 * @param selectProperties
	 * @param jobId
	 * @return
	 */
	public DynamicObject queryRankStandardByJobId(String selectProperties, long jobId);

	/**
	 * Batch form of queryRankStandardByJobId: it returns a Long-keyed map instead of making one
	 * call per job.
	 */
	public Map<Long, DynamicObject> queryRankStandardByJobIds(String selectProperties, List<Long> jobIds);
	
	
	/**
	 * The organization id is passed with the number, so the lookup is scoped to that organization.
	 */
	public DynamicObject queryRankStandardByNumber(String selectProperties, String number, long orgId);

}
