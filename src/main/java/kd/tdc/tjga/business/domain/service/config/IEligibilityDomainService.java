package kd.tdc.tjga.business.domain.service.config;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>资格条件配置领域服务</Description>
* 
*/
public interface IEligibilityDomainService {

	/**
	 * Obtains the eligibility service from ServiceFactory. Its lookups take primitive long ids, so
	 * a null Long unboxes and throws before the call is made.
	 */
	static IEligibilityDomainService getInstance() {
		return ServiceFactory.getService(IEligibilityDomainService.class);
	}
	
	/**
	 * <Description>根据岗位id查找对应的资格设置信息</Description>
	 * @param selectProperties
	 * @param boId
	 * @return
	 */
	public DynamicObject queryEligibilityByBoId(String selectProperties, long boId);

	/**
	 * <Description>根据id查找对应的资格设置信息</Description>
	 * @param selectProperties
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryEligibilityById(String selectProperties, long pkId);

	/**
	 * <Description>根据ids查找对应的资格设置信息</Description>
	 * @param selectProperties
	 * @param pkIds
	 * @return
	 */
	public Map<Long, DynamicObject> queryEligibilitysById(String selectProperties, List<Long> pkIds);

	/**
	 * <Description>根据单据状态和日期获取对应资格设置分录信息</Description>
	 * @param selectProperties
	 * @param qFilters
	 * @return
	 */
	public DynamicObject[] queryEligibilityEntryDys(String selectProperties, QFilter[] qFilters);
}
