/*
 * Expands a list of organization ids into a set that holds those ids plus every sub-organization
 * the remote haos admin-org query returns, evaluated at the current date.
 */
package kd.tdc.tjga.business.domain.service.impl.haos;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.tjga.business.domain.service.haos.IHaosDomainService;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 调用组织API
 **/
public class HaosDomainService implements IHaosDomainService {

    private static final Log LOGGER = LogFactory.getLog(HaosDomainService.class);

    @Override
    public Set<Long> batchGetAllSubOrg(List<Long> withSubOrgs) {
        if (withSubOrgs == null || withSubOrgs.isEmpty()) {
            return new HashSet<>();
        }
        // The remote call receives the id list and the current time as the query date. Each
        // returned map is read for its orgId entry.
        List<Map<String, Object>> rpcResult = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg", new Object[] {withSubOrgs, new Date()});
        // A null or empty reply yields an empty set, which leaves out even the input ids.
        if (rpcResult == null || rpcResult.isEmpty()) {
            LOGGER.info("withSubOrgs:{}", withSubOrgs);
            return new HashSet<>();
        }
        Set<Long> allOrgs = rpcResult.stream().map(orgInfo -> TjgaObjectUtils.getLongValOfObject(orgInfo.get("orgId")))
            .collect(Collectors.toSet());
        // The input ids are added back, so input [10] with subs 11 and 12 gives {10, 11, 12}.
        // Duplicates collapse in the set.
        allOrgs.addAll(withSubOrgs);
        return allOrgs;
    }
}
