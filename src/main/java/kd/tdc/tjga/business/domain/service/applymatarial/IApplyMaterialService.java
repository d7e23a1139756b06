/*
 * Declares the application-material service, whose one lookup returns a material template's
 * address.
 */
package kd.tdc.tjga.business.domain.service.applymatarial;

import kd.tdc.tjga.business.ServiceFactory;

/**
* <Description>申请材料服务接口</Description>
* 
*/
public interface IApplyMaterialService {

	/**
	 * The implementation is resolved through ServiceFactory by interface type.
	 */
	static IApplyMaterialService getInstance() {
		return ServiceFactory.getService(IApplyMaterialService.class);
	}

	/**
	 * <Description>获取申请材料模版的地址</Description>
	 * @param pkId
	 * @return
	 */
	String getAttachUrl(Long pkId);
}
