package kd.tdc.tjga.business.domain.service.assessplan;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>考核方案领域服务</Description>
* 
*/
public interface IAssessPlanDomainService {
	
	/**
	 * <Description>实例化接口</Description>
	 * @return
	 */
	static IAssessPlanDomainService getInstance() {
		// All assess plan lookups go through this factory call, and every caller shares whatever
		// implementation ServiceFactory binds.
		return ServiceFactory.getService(IAssessPlanDomainService.class);
	}

	/**
	 * <Description>根据考核ID查询考核方案</Description>
	 * @param selectProperties
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryAssessPlanById(String selectProperties, Object pkId);

	/**
	 * <Description>获取所有进行中的考核方案id</Description>
	 * 
	 * @param bizDate
	 * @return
	 */
	public List<Long> queryAssessPlanIdsInProcess(Date bizDate);

	/**
	 * <Description>终止考核方案，保存至数据库</Description>
	 * @param assessPlan
	 * @param operationName
	 */
	public void terminateAssessPlan(DynamicObject[] assessPlan, String operationName);

	/**
	 * <Description>根据条件查询考核方案</Description>
	 * @param selectProperties
	 * @param qFilters
	 * @return
	 */
	public DynamicObject[] queryAssessPlanByQfilter(String selectProperties, QFilter[] qFilters);
	
	/**
	 * <Description>保存考核方案至数据库</Description>
	 * @param assessPlans
	 */
	public void saveAssessPlanDys(DynamicObject[] assessPlans);
	
	/**
	 * <Description>结束考核方案的所有进行中节点，保存至数据库</Description>
	 * @param assessPlan
	 * @param operationName
	 */
	public void endAssessPlan(DynamicObject[] assessPlan, String operationName);
}
