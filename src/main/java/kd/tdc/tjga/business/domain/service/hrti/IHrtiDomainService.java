/*
 * Declares a lookup of capability-element item ids for a job, with the creating organization's id
 * passed alongside the job id.
 */
package kd.tdc.tjga.business.domain.service.hrti;

import java.util.List;

import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>HRTI接口</Description>
* 
*/
public interface IHrtiDomainService {

	/**
	 * <Description>获取领域接口类</Description>
	 * @return
	 */
	static IHrtiDomainService getInstance() {
		// No instance is held by this interface, so each getInstance call asks ServiceFactory
		// again.
		return ServiceFactory.getService(IHrtiDomainService.class);
	}

	/**
	 * <Description>获取能力要素细项ID</Description>
	 * @param jobId
	 * @param createOrgId
	 * @return
	 */
	List<Long> queryCapacityItemIds(Long jobId, Long createOrgId);
}
