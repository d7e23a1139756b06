// Stand-in for the host platform's hrpi IHRPIEmployeeService (called through HRMServiceHelper): employee attachment rows and service age, answered from the store.
package kd.hr.hbp.business.servicehelper.remote.hrpi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.remote.RemoteRows;

/**
 * 员工信息服务 (employee information service).
 */
public class IHRPIEmployeeService {

    /**
     * 员工附属实体的行 (rows of an employee attachment entity, e.g. hrpi_empjobrel).
     *
     * @param employeeIds      员工 id (employee ids; field "employee")
     * @param filter           附加条件，可为 null (extra condition, may be null)
     * @param attachEntityName 附属实体 (attachment entity)
     * @return 每行一个 Map，见 RemoteRows (one map per row)
     */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter filter, String attachEntityName) {
        return RemoteRows.query(attachEntityName, new QFilter[] {new QFilter("employee", "in", employeeIds), filter}, null);
    }

    /**
     * 员工附属实体的行（全部版本），带出 selectProps 中的路径 (all rows of the employees, with the dotted select paths).
     */
    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps, String attachEntityName) {
        return RemoteRows.query(attachEntityName, new QFilter[] {new QFilter("employee", "in", employeeIds)}, selectProps);
    }

    /**
     * 工龄 (service age at a date).
     * <p>
     * 仅支持 sign "employee"。companyWorkAge 取员工当前 hrpi_empentrel 行的 entrydate，socialWorkAge 取该行 person 的当前
     * hrpi_pernontsprop 行的 beginservicedate；年数 = 天数 / 365，两位小数；缺日期则不给该键，无入职行的员工不在结果中
     * (sign "employee" only; companyWorkAge from the current hrpi_empentrel.entrydate, socialWorkAge from the
     * current hrpi_pernontsprop.beginservicedate of that row's person; years = days / 365, 2 decimals).
     *
     * @param params sign, signList (员工 id), dateTime (毫秒 ms), queryResult (不用 unused)
     * @return {success, data: 员工 id -> {companyWorkAge, socialWorkAge}} 或 {success: false, errorMsg}
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> listPersonServiceAge(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        if (!"employee".equals(params.get("sign"))) {
            result.put("success", Boolean.FALSE);
            result.put("errorMsg", ResManager.loadKDString("不支持的查询类型：{0}", "IHRPIEmployeeService_0", "hrmp-hrpi-business",
                    String.valueOf(params.get("sign"))));
            return result;
        }
        List<Long> employeeIds = (List<Long>) params.get("signList");
        Object dateTime = params.get("dateTime");
        Date date = dateTime == null ? new Date() : new Date(((Number) dateTime).longValue());
        Map<Long, Map<String, Object>> data = new LinkedHashMap<>();
        QFilter current = new QFilter("iscurrentversion", "=", "1");
        for (DynamicObject entry : HRBaseServiceHelper.find("hrpi_empentrel",
                new QFilter[] {new QFilter("employee", "in", employeeIds == null ? new ArrayList<>() : employeeIds), current}, null, -1)) {
            Map<String, Object> ages = new HashMap<>(4);
            Date entryDate = entry.getDate("entrydate");
            if (entryDate != null) {
                ages.put("companyWorkAge", years(entryDate, date));
            }
            long personId = entry.getLong("person");
            DynamicObject[] props = HRBaseServiceHelper.find("hrpi_pernontsprop",
                    new QFilter[] {new QFilter("person", "=", personId), current}, null, 1);
            if (props.length > 0 && props[0].getDate("beginservicedate") != null) {
                ages.put("socialWorkAge", years(props[0].getDate("beginservicedate"), date));
            }
            data.put(entry.getLong("employee"), ages);
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    private static BigDecimal years(Date from, Date to) {
        long days = TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 2, RoundingMode.HALF_UP);
    }
}
