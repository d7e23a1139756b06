package kd.tdc.tjga.business.domain.service.hrpi;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>HRPI接口</Description>
* 
*/
public interface IHrpiDomainService {
	
	/**
	 * <Description>获取领域服务对象</Description>
	 * @return
	 */
	static IHrpiDomainService getInstance() {
		// Obtains the HRPI service from ServiceFactory. Most results are keyed by Long, and the
		// key is an employee, person or organisation id depending on the method, so match the id
		// kind to the method name. getEmpjobrelByEmployeeIds and getEmpentrelByEmployeeIds carry
		// the same description but are separate queries.
		return ServiceFactory.getService(IHrpiDomainService.class);
	}

	/**
	 * <Description>批量查询属性附件</Description>
	 * 
	 * @param employeeIds 人员id集合
	 * @param selectProps 查询结果属性
	 * @param attachEntityName
	 * @return
	 */
	List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps,
			String attachEntityName);

	/**
	 * <Description>批量查询人员附件</Description>
	 * @param employeeIds
	 * @param qFilter
	 * @param attachEntityName
	 * @return
	 */
	List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter qFilter, String attachEntityName);

	/**
	 * <Description>获取人员任职记录</Description>
	 * 
	 * @param employeeIds
	 * @return
	 */
	Map<Long, Map<String, Object>> getEmpjobrelByEmployeeIds(List<Long> employeeIds);

	/**
	 * <Description>获取人员任职记录</Description>
	 * 
	 * @param employeeIds
	 * @return
	 */
	Map<Long, Map<String, Object>> getEmpentrelByEmployeeIds(List<Long> employeeIds);

	/**
	 * <Description>批量查询人员最新的组织任职关系</Description>
	 * @param employeeIds
	 * @param selectProperties
	 * @return
	 */
	Map<Long, DynamicObject> getEmpposorgrelByEmployeeIds(List<Long> employeeIds, String selectProperties);

	/**
	 * <Description>批量查询人员属性附件</Description>
	 * @param personIds
	 * @param selectProps
	 * @param qFilter
	 * @param attachEntityName
	 * @return
	 */
	List<Map<String, Object>> listBatchPropPersonAttachs(List<Long> personIds, String selectProps,  QFilter qFilter, String attachEntityName);

	/**
	 * <Description>根据人员id查询人员非属性表</Description>
	 * @param personIds
	 * @return
	 */
	Map<Long, Map<String, Object>> getPersonNonPropByPersonIds(List<Long> personIds);

	/**
	 * <Description>根据人员ID获取最高学历</Description>
	 * @param personIds
	 * @return
	 */
	Map<Long, Long> getHighestEducationByPersonIds(List<Long> personIds);

	/**
	 * <Description>根据ID查询用户信息集合</Description>
	 * @param personType
	 * @param personIds
	 * @return
	 */
	Map<Long, Map<String, Object>> getUserInfosById(String personType, List<Long> personIds);

	/**
	 * <Description>根据人员ID获取用户ID</Description>
	 * @param personIds
	 * @return
	 */
	Map<Long, Long> getUserIdByPersonId(List<Long> personIds);

	/**
	 * <Description>根据组织ID获取当前组织负责人信息</Description>
	 * 
	 * @param managerOrgIds
	 * @param nowDate
	 * @return
	 */
	Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> managerOrgIds, Date nowDate);

	/**
	 * <Description>根据人员ID获取服务年限</Description>
	 * @param sign
	 * @param signList
	 * @param bizdate
	 * @param propName 
	 * @return
	 */
	Map<Long, Map<String, Object>> listPersonServiceAge(String sign, List<Long> signList, Date bizdate, String propName);

}
