// Stand-in for the host platform's hrpi IHRPIChargeService (called through HRMServiceHelper): charge persons of admin orgs at a date, from store rows "hrpi_chargeperson" {adminorg, person, postype, startdate, enddate}.
package kd.hr.hbp.business.servicehelper.remote.hrpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.remote.RemoteRows;

/**
 * 负责人服务 (charge person service).
 */
public class IHRPIChargeService {

    /**
     * 组织在某日的负责人 (charge persons of the orgs at the date; a row counts when startdate/enddate, if set, enclose it).
     *
     * @return 组织 id -> 负责人行的 Map（person, postype.id 等）；无负责人的组织不在其中
     *         (org id -> maps of its charge person rows; orgs without one are absent)
     */
    public Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIds, Date queryDate) {
        Date date = queryDate == null ? new Date() : queryDate;
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : HRBaseServiceHelper.find("hrpi_chargeperson",
                new QFilter[] {new QFilter("adminorg", "in", orgIds)}, "id", -1)) {
            Date start = row.getDate("startdate");
            Date end = row.getDate("enddate");
            if ((start != null && start.after(date)) || (end != null && end.before(date))) {
                continue;
            }
            result.computeIfAbsent(row.getLong("adminorg"), k -> new ArrayList<>()).add(RemoteRows.toMap(row, null));
        }
        return result;
    }
}
