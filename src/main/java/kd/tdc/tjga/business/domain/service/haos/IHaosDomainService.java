/*
 * Declares an organization-hierarchy lookup that expands a list of organization ids into a set of
 * all their sub-organizations.
 */
package kd.tdc.tjga.business.domain.service.haos;

import java.util.List;
import java.util.Set;

import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>HAOS继承领域服务</Description>
* 
*/
public interface IHaosDomainService {

	/**
	 * The implementation comes from ServiceFactory.
	 */
	static IHaosDomainService getInstance() {
		return ServiceFactory.getService(IHaosDomainService.class);
	}

	/**
	 * <Description>根据组织ids批量获取所有子组织</Description>
	 * 
	 * @param allManagement
	 * @return
	 */
	public Set<Long> batchGetAllSubOrg(List<Long> allManagement);
}
