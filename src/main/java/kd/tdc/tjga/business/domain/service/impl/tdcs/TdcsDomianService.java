/*
 * Reads primary talent files from the tdcs talent file store. queryTalentFileInfo fetches one page
 * through the remote ITalentFileService, using startId as the last id already seen.
 * countTalentFileInfo counts matching rows with a local query on tdcs_talentfile, filtered by
 * business units and admin orgs.
 */
package kd.tdc.tjga.business.domain.service.impl.tdcs;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.tjga.business.domain.service.tdcs.ITdcsDomianService;

/**
 * tdcs 实现
 *
 */
public class TdcsDomianService implements ITdcsDomianService {

    @Override
    public List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds, Long startId, Integer size) {
        Map<String, Object> paramMap = new HashMap<>(16);
        // The remote query is always limited to primary files.
        paramMap.put("isPrimary", Boolean.TRUE);
        // A null startId leaves lastId unset, which requests the first page; later calls pass the
        // last id of the previous page.
        if (startId != null) {
            paramMap.put("lastId", startId);
        }
        paramMap.put("size", size);
        return (List<Map<String, Object>>) HRMServiceHelper.invokeBizService("tdc", "tdcs", "ITalentFileService", "queryTalentFileInfo", new Object[]{buIds, adminOrgIds, paramMap});
    }

    @Override
    public int countTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds) {
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(8);
        // An empty or null list adds no condition, so it does not narrow the count; for example,
        // buIds empty and adminOrgIds [5] gives four filters in total.
        if (!CollectionUtils.isEmpty(buIds)) {
            qFilters.add(new QFilter("org", "in", buIds));
        }
        if (!CollectionUtils.isEmpty(adminOrgIds)) {
            qFilters.add(new QFilter("affiliateadminorg", "in", adminOrgIds));
        }
        // These three conditions always apply, so only current-version, primary files with data
        // status 1 are counted.
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        qFilters.add(new QFilter("datastatus", "=", "1"));
        qFilters.add(new QFilter("isprimary", "=", "1"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tdcs_talentfile");
        // Every filter is ANDed in one count query against tdcs_talentfile.
        return serviceHelper.count("tdcs_talentfile", qFilters.toArray(new QFilter[0]));
    }
}
