/*
 * Serves approval-management lookups by delegating to ApprovalManageRepository. A single-id query
 * passes straight through, while a list of ids becomes one QFilter handed to the repository's
 * conditional query.
 */
package kd.tdc.tjga.business.domain.service.impl.approvalmanage;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ApprovalManageRepository;
import kd.tdc.tjga.business.domain.service.approvalmanage.IApprovalManageDomainService;

/**
* <Description>审批阶段配置接口实现类</Description>
* 
*/
public class ApprovalManageDomainService implements IApprovalManageDomainService {

	@Override
	public DynamicObject queryApprovalManageById(String selectProperties, Object pk) {
		return ApprovalManageRepository.queryApprovalManageById(selectProperties, pk);
	}

	@Override
	public DynamicObject[] queryApprovalManageByIds(String selectProperties, List<Long> pkIds) {
		// A single "id in" condition fetches all ids in one repository call; for example, ids [3,
		// 7] match the rows with id 3 or id 7.
		QFilter qFilter = new QFilter("id", "in", pkIds);
		return ApprovalManageRepository.queryApprovalManages(selectProperties, new QFilter[] {qFilter});
	}

}
