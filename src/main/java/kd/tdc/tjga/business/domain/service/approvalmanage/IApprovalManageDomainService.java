/*
 * Declares approval-management lookups that return DynamicObject records for one primary key or
 * for a list of ids.
 */
package kd.tdc.tjga.business.domain.service.approvalmanage;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>审批管理</Description>
* 
*/
public interface IApprovalManageDomainService {

	static IApprovalManageDomainService getInstance() {
		return ServiceFactory.getService(IApprovalManageDomainService.class);
	}

	public DynamicObject queryApprovalManageById(String selectProperties, Object pk);
	
	/**
	 * Results come back as an array, not a map, so callers match records to ids themselves.
	 */
	public DynamicObject[] queryApprovalManageByIds(String selectProperties, List<Long> pkIds);
}
