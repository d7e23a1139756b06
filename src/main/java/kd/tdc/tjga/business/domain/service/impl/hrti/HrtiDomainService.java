/*
 * Fetches the capacity item ids for a job and creating org from the remote hrti service. Any
 * non-200 reply or exception returns an empty list instead of propagating.
 */
package kd.tdc.tjga.business.domain.service.impl.hrti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.service.hrti.IHrtiDomainService;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * hrti 实现
 *
 */
public class HrtiDomainService implements IHrtiDomainService {

    private static final Log LOGGER = LogFactory.getLog(HrtiDomainService.class);

    @SuppressWarnings("unchecked")
	@Override
	public List<Long> queryCapacityItemIds(Long jobId, Long createOrgId) {
		Map<String, Object> params = new HashMap<>(8);
		params.put("jobId", jobId);
		params.put("createOrgId", createOrgId);
		try {
			LOGGER.info("queryCapacityStorageItem params : {}", params.toString());
			// Both ids are packed into one parameter map, the single argument the remote method
			// receives.
			Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "queryCapacityStorageItem", new Object[]{params});
			LOGGER.info("queryCapacityStorageItem return data : {}", TjgaObjectUtils.toJSONString(result));
			// Success is judged by the code entry's text equalling "200"; the data entry is then
			// parsed as a JSON array of Long ids.
			if (HRStringUtils.equals(result.get("code").toString(), "200")) {
				return TjgaObjectUtils.getObjectsFromJSONStr(result.get("data").toString(), Long.class);
			}
		} catch (Exception exception) {
			// Any failure here, including a missing code or data entry, is logged and falls
			// through to the empty list.
			LOGGER.error("call queryCapacityStorageItem fail", exception);
		}
		// Returns a new mutable empty list on every failure path.
		return new ArrayList<>();
	}

}
