// Stand-in for the host platform's tdcs ITalentFileService (called through HRMServiceHelper.invokeBizService): pages of talent files from "tdcs_talentfile" rows in the store.
package kd.hr.hbp.business.servicehelper.remote.tdcs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.remote.RemoteRows;

/**
 * 人才档案服务 (talent file service).
 */
public class ITalentFileService {

    /**
     * 一页人才档案：当前版本 (iscurrentversion=1)、有效 (datastatus=1)，按 id 升序
     * (one page of current, active talent files, by id ascending).
     *
     * @param buIds       业务组织 org in，空则不限 (business orgs; empty: any)
     * @param adminOrgIds 行政组织 affiliateadminorg in，空则不限 (admin orgs; empty: any)
     * @param params      isPrimary (TRUE 时仅主档案 isprimary=1), lastId (id 大于它), size (页大小，空则不限)
     * @return 每个档案一个 Map（id, employee, person, sourcevid, org, affiliateadminorg ...），见 RemoteRows
     */
    public List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds, Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        if (buIds != null && !buIds.isEmpty()) {
            filters.add(new QFilter("org", "in", buIds));
        }
        if (adminOrgIds != null && !adminOrgIds.isEmpty()) {
            filters.add(new QFilter("affiliateadminorg", "in", adminOrgIds));
        }
        filters.add(new QFilter("iscurrentversion", "=", "1"));
        filters.add(new QFilter("datastatus", "=", "1"));
        if (Boolean.TRUE.equals(params.get("isPrimary"))) {
            filters.add(new QFilter("isprimary", "=", "1"));
        }
        if (params.get("lastId") != null) {
            filters.add(new QFilter("id", ">", params.get("lastId")));
        }
        List<Map<String, Object>> page = RemoteRows.query("tdcs_talentfile", filters.toArray(new QFilter[0]), null);
        Object size = params.get("size");
        if (size instanceof Number && page.size() > ((Number) size).intValue()) {
            return new ArrayList<>(page.subList(0, ((Number) size).intValue()));
        }
        return page;
    }
}
