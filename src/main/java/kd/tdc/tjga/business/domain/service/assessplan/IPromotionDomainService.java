/*
 * Declares lookups of manager promotion nominations by one id or by a collection of ids. Each
 * lookup loads only the properties named in the selection string.
 */
package kd.tdc.tjga.business.domain.service.assessplan;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>经理晋升提名领域服务</Description>
* 
*/
public interface IPromotionDomainService {

	/**
	 * The implementation is fetched from ServiceFactory, keyed by this interface type.
	 */
	static IPromotionDomainService getInstance() {
		return ServiceFactory.getService(IPromotionDomainService.class);
	}

	/**
	 * <Description>根据id查询经理提名</Description>
	 * 
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryById(Long pkId, String selectProperties);

	/**
	 * <Description>根据ids查询经理提名</Description>
	 * 
	 * @param pkIds
	 * @return
	 */
	public DynamicObject[] queryByIds(Collection<Long> pkIds, String selectProperties);
	
}
