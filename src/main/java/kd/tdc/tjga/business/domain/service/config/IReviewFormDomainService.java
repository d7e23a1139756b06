/*
 * Declares one lookup that loads a review form by its id, limited to the requested properties. The
 * implementation is supplied by ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>评分表领域服务</Description>
* 
*/
public interface IReviewFormDomainService {

	/**
	 * Resolved by interface type, like the other domain services here.
	 */
	static IReviewFormDomainService getInstance() {
		return ServiceFactory.getService(IReviewFormDomainService.class);
	}

	/**
	 * <Description>根据id查询评分表</Description>
	 * @param selectProperties
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryReviewFormById(String selectProperties, Long pkId);
	
}
