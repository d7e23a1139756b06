/*
 * Resolves a material template's address: it loads the material record, takes the first attachment
 * in its materialattach collection and returns that attachment's url.
 */
package kd.tdc.tjga.business.domain.service.impl.applymatarial;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.repository.ApplyMaterialRepository;
import kd.tdc.tjga.business.domain.service.applymatarial.IApplyMaterialService;

/**
* <Description>申请材料服务接口实现类</Description>
* 
*/
public class ApplyMaterialService implements IApplyMaterialService {

	@Override
	public String getAttachUrl(Long pkId) {
		// materialattach must be among the selected properties for the collection read below to
		// work.
		DynamicObject dy = ApplyMaterialRepository.queryApplyMaterialById("id,name,number,materialattach", pkId);
		// Only the first attachment is read, and the record must hold at least one attachment.
		DynamicObject attachDy = dy.getDynamicObjectCollection("materialattach").get(0)
				.getDynamicObject("fbasedataid");
		return attachDy.getString("url");
	}

}
