package kd.tdc.tjga.business.domain.service.assessplan;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>提名分配明细</Description>
* 
*/
public interface INominationMidDomainService {

	/**
	 * Obtains the nomination detail service from ServiceFactory. The two save overloads accept a
	 * DynamicObjectCollection or an array, and the three queryNominationMids overloads are told
	 * apart only by their parameter lists.
	 */
	static INominationMidDomainService getInstance() {
		return ServiceFactory.getService(INominationMidDomainService.class);
	}

	/**
	 * <Description>批量保存提名明细</Description>
	 * 
	 * @param midArray
	 * @return
	 */
	public Object[] save(DynamicObjectCollection midArray);

	/**
	 * <Description>批量保存提名明细 </Description>
	 * 
	 * @param saveMidDys
	 * @return
	 */
	public Object[] save(DynamicObject[] saveMidDys);
	
	/**
	 * <Description>根据提名id获取提名明细信息</Description>
	 * @param nominationId
	 * @param selectProperties
	 * @return
	 */
	public DynamicObject[] queryNominationMids(long nominationId, String selectProperties);

	/**
	 * <Description>获取该考核方案下全部推荐晋升的提名明细</Description>
	 * @param nominationMainIds
	 * @return
	 */
	public DynamicObject[] queryNominationMids(List<Long> nominationMainIds, long assessPlanId, String selectProperties);

	/**
	 * <Description>根据提名id获取该考核提名明细数量</Description>
	 * @param nominationId
	 * @return
	 */
	public int count(long nominationId);

	/**
	 * <Description>根据提名id获取提名明细列表中的建议上调票数</Description>
	 * @param nominationId
	 * @return
	 */
	public int countWithAdviceUp(long nominationId);

	/**
	 * <Description>获取提名明细中票数未达标的</Description>
	 * @param nominationId
	 * @return
	 */
	public int countWaitComplete(long nominationId);

	/**
	 * <Description>根据提名qFilter查询提名明细人员</Description>
	 * @param qFilter
	 * @return
	 */
	public DynamicObject[] queryNominationMids(String selectProperties, QFilter[] qFilter, int maxRows);

	/**
	 * <Description>根据条件查询提名明细人员</Description>
	 * @param selectProperties
	 * @param qFilters
	 * @return 用户ID
	 */
	public Set<Long> queryNominationMidPersonByQFilter(String selectProperties, List<Long> filterPersonIds, List<QFilter> qFilters);
	
	/**
	 * <Description>根据提名主id删除分录数据</Description>
	 * @param nominationId
	 */
	public int delete(long nominationId);

}
