package kd.tdc.tjga.business.domain.service.assessplan;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>提名表领域服务</Description>
* 
*/
public interface INominationDomainService {

	/**
	 * Obtains the nomination service from ServiceFactory; note that queryNominationByAssessPlan is
	 * documented to insert a nomination when none exists, so it is not a pure read.
	 */
	static INominationDomainService getInstance() {
		return ServiceFactory.getService(INominationDomainService.class);
	}

	/**
	 * <Description>保存动态实体并返回id</Description>
	 * 
	 * @param entityParam
	 * @return
	 */
	public long save(DynamicObject entityParam);

	/**
	 * <Description>根据考核方案id查询提名表，不存在时插入该提名表</Description>
	 * @param assessPlanId
	 * @param selectProperties
	 * @return
	 */
	public DynamicObject queryNominationByAssessPlan(Long assessPlanId, String selectProperties);

	/**
	 * <Description>批量获取提名相关的id</Description>
	 * @param nominationIds
	 * @return
	 */
	public Set<Long> queryNominationMainIds(List<Long> nominationIds);

	/**
	 * <Description>根据提名ids和人员获取是否已经添加到了本次提名</Description>
	 * @param nominationIds
	 * @param midPersonIds
	 * @return
	 */
	public Map<Long, DynamicObject> queryEmployeeIdsInEntry(List<Long> nominationIds, Collection<Long> midPersonIds);
	
	/**
	 * <Description>批量保存实体</Description>
	 * @param midDys
	 * @return
	 */
	public Object[] saveEntry(DynamicObjectCollection midDys);
	
	/**
	 * <Description>根据条件查询提名</Description>
	 * @param selectProperties
	 * @param qFilter
	 * @return
	 */
	public DynamicObject[] queryNominations(String selectProperties, QFilter qFilter);

	/**
	 * <Description>根据id查询提名</Description>
	 * @param selectProperties
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryNominationById(String selectProperties, Object pkId);
	
	/**
	 * <Description>保存经理提名人</Description>
	 * @param nominationDyS
	 */
	public void savePromotionDys(DynamicObject[] nominationDyS);
	
	/**
	 * <Description>根据条件查询提名表体</Description>
	 * @param selectProperties
	 * @param qFilter
	 * @return
	 */
	public DynamicObject[] queryNominationsEntry(String selectProperties, QFilter qFilter);

	/**
	 * <Description>保存动态实体数组</Description>
	 * 
	 * @param saveMidDys
	 */
	public void saveEntry(DynamicObject[] saveMidDys);
	
	/**
	 * <Description>经理提名，发送消息通知给晋升提名人</Description>
	 * @param midDys
	 */
	public void sendMessageToProhandlers(DynamicObject[] midDys);
	
}
