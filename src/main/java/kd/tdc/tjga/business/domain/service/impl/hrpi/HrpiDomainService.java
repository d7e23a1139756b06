/*
 * Wraps remote calls to the hrpi service and one direct query into lookups keyed by employee or
 * person id. The attachment helpers call remote hrpi methods and return their raw lists. The get
 * methods apply a current-version filter, call those helpers or query hrpi_empposorgrel directly,
 * and fold the rows into maps. Where ids repeat, the row that comes later overwrites the earlier
 * one. User lookups check a success flag in the remote result; on failure they log it and return
 * an empty map rather than throwing.
 */
package kd.tdc.tjga.business.domain.service.impl.hrpi;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.service.hrpi.IHrpiDomainService;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * hrpi 实现
 *
 */
public class HrpiDomainService implements IHrpiDomainService {

    private static final Log LOGGER = LogFactory.getLog(HrpiDomainService.class);


    @Override
    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps, String attachEntityName) {
        // Runs listBatchPropEmployeeAttachs on the hrpi IHRPIEmployeeService, passing the
        // arguments in order, and casts the untyped result to a list of row maps without checking
        // it.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{employeeIds, selectProps, attachEntityName});
    }


    @Override
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        // The filter goes to the remote service unchanged; getCurrentAttachInfoByEmployeeIds
        // relies on this to add its current-version condition.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchEmployeeAttachs", new Object[]{employeeIds, qFilter, attachEntityName});
    }


    /**
     * 查询人员当前的附加信息
     */
    private Map<Long, Map<String, Object>> getCurrentAttachInfoByEmployeeIds(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        // Always restricts to the current version; a caller filter, if given, is ANDed on top of
        // it.
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        if (qFilter != null) {
            currentFilter.and(qFilter);
        }
        List<Map<String, Object>> rpcData = listBatchEmployeeAttachs(employeeIds, currentFilter, attachEntityName);
        // A null or empty remote result yields an immutable empty map, so callers never get null.
        if (CollectionUtils.isEmpty(rpcData)) {
            return Collections.emptyMap();
        }
        // Each row is keyed by its employee value read as a Long; for two rows of employee 1001,
        // the second one in the list is kept.
        return rpcData.stream().collect(
                Collectors.toMap(empAttachInfoMap -> TjgaObjectUtils.getLongValOfObject(empAttachInfoMap.get("employee")),
                        empAttachInfoMap -> empAttachInfoMap, (oldValue, newValue) -> newValue));
    }

    /**
     * 获取当前生效的任职信息
     */
    @Override
    public Map<Long, Map<String, Object>> getEmpjobrelByEmployeeIds(List<Long> employeeIds) {

        // Passing a null filter means only the current-version condition applies.
        return this.getCurrentAttachInfoByEmployeeIds(employeeIds, null, "hrpi_empjobrel");

    }

    @Override
    public Map<Long, Map<String, Object>> getEmpentrelByEmployeeIds(List<Long> employeeIds) {

        return this.getCurrentAttachInfoByEmployeeIds(employeeIds, null, "hrpi_empentrel");

    }


    @Override
    public Map<Long, DynamicObject> getEmpposorgrelByEmployeeIds(List<Long> employeeIds, String properties) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");

        // Only primary, current-version position records of the given employees are read; both
        // filter arrays are ANDed by the query.
        QFilter idFilter = new QFilter("employee", "in", employeeIds);
        QFilter qFilter = new QFilter("isprimary", "=", "1");
        qFilter.and("iscurrentversion", "=", "1");

        DynamicObject[] empposorgrels;

        // An empty property string loads full objects; otherwise only the listed properties are
        // queried, and that list must still expose employee.id because it keys the result.
        if (HRStringUtils.isEmpty(properties)) {
            empposorgrels = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, qFilter});
        } else {
            empposorgrels = serviceHelper.query(properties, new QFilter[]{idFilter, qFilter});
        }
        if (HRArrayUtils.isEmpty(empposorgrels)) {
            return Collections.emptyMap();
        }
        // Duplicate employees keep the last object returned, as in the attachment lookups.
        return Stream.of(empposorgrels).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (oldValue, newValue) -> newValue));
    }


    @Override
    public List<Map<String, Object>> listBatchPropPersonAttachs(List<Long> personIds, String selectProps, QFilter qFilter, String attachEntityName) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listBatchPropPersonAttachs", new Object[]{personIds, selectProps, qFilter, attachEntityName});
    }


    @Override
    public Map<Long, Map<String, Object>> getPersonNonPropByPersonIds(List<Long> personIds) {

        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // Asks hrpi_pernontsprop for only person, birthday and servicelen on the current version;
        // the person field is needed because it becomes the map key.
        List<Map<String, Object>> rpcData = listBatchPropPersonAttachs(personIds, "person,birthday,servicelen", currentFilter, "hrpi_pernontsprop");
        if (CollectionUtils.isEmpty(rpcData)) {
            return Collections.emptyMap();
        }
        return rpcData.stream().collect(
                Collectors.toMap(perAttachInfoMap -> TjgaObjectUtils.getLongValOfObject(perAttachInfoMap.get("person")),
                        perAttachInfoMap -> perAttachInfoMap, (oldValue, newValue) -> newValue));
    }


    @Override
    public Map<Long, Long> getHighestEducationByPersonIds(List<Long> personIds) {
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // Narrows to the record flagged as the highest degree, so each person normally maps to one
        // education id.
        currentFilter.and("ishighestdegree", "=", "1");

        List<Map<String, Object>> rpcData = listBatchPropPersonAttachs(personIds, "person,education", currentFilter, "hrpi_pereduexp");
        if (CollectionUtils.isEmpty(rpcData)) {
            return Collections.emptyMap();
        }
        // The value is the education field converted to a Long, not the whole row; if a person
        // still has two flagged rows, the later one wins.
        return rpcData.stream().collect(
                Collectors.toMap(perAttachInfoMap -> TjgaObjectUtils.getLongValOfObject(perAttachInfoMap.get("person")),
                        perAttachInfoMap -> TjgaObjectUtils.getLongValOfObject(perAttachInfoMap.get("education")), (oldValue, newValue) -> newValue));
    }


    @Override
    public Map<Long, Map<String, Object>> getUserInfosById(String personType, List<Long> ids) {
        Map<String, List<Long>> idMaps = new HashMap<>(4);
        // The remote method takes a map from id type to ids; here it holds a single entry, for
        // example "person" mapped to [1, 2].
        idMaps.put(personType,ids);
        Map<String, Object> rpcResult = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});

        // Only a success value whose text parses as true counts; anything else is logged in JSON
        // and yields an empty map.
        if (!Boolean.parseBoolean(rpcResult.get("success").toString())) {
            LOGGER.error("Fail getUserIdByPersonInfo :{}", TjgaObjectUtils.toJSONString(rpcResult));
            return Collections.emptyMap();
        }
        // The data part is cast to a map keyed by id without checking its actual types.
        return (Map<Long, Map<String, Object>>) rpcResult.get("data");
    }


    @Override
    public Map<Long, Long> getUserIdByPersonId(List<Long> personIds) {

        // Uses the "person" id type, so the keys of the result are person ids.
        Map<Long, Map<String, Object>> dataMap = this.getUserInfosById("person", personIds);
        if (CollectionUtils.isEmpty(dataMap)) {
            LOGGER.info("getUserIdByPersonInfo data is empty :{}", personIds);
            return Collections.emptyMap();
        }
        // Keeps each key and replaces the info map with its "user" value converted to a Long, for
        // example person 7 with user 42 becomes 7 to 42.
        return dataMap.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, entry -> TjgaObjectUtils.getLongValOfObject(entry.getValue().get("user")), (oldValue, newValue) -> newValue));
    }

    @Override
    public Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIds, Date queryDate) {
        // Forwards the org ids and date as given and casts the reply to lists of charge-person
        // rows per org id.
        return (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIChargeService", "queryChargePersonByOrgId", new Object[]{orgIds, queryDate});
    }


    @Override
    public Map<Long, Map<String, Object>> listPersonServiceAge(String sign, List<Long> signList, Date queryDate, String queryResult) {
        Map<String, Object> paramsMap = new HashMap<>(8);
        paramsMap.put("sign", sign);
        paramsMap.put("signList", signList);
        // The date is sent as epoch milliseconds, so queryDate must not be null.
        paramsMap.put("dateTime", queryDate.getTime());
        // queryResult is sent only when non-empty, so the remote side falls back to its own
        // default otherwise.
        if (HRStringUtils.isNotEmpty(queryResult)) {
            paramsMap.put("queryResult", queryResult);
        }
        LOGGER.info("listPersonServiceAge.paramsMap:{}", paramsMap);
        Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listPersonServiceAge", new Object[]{paramsMap});
        LOGGER.info("listPersonServiceAge.res:{}", res);

        // The data map is returned only for a non-null reply whose success entry is true; every
        // other reply is logged as an error and ends in an empty map.
        if (res != null && MapUtils.getBoolean(res, "success")) {
            return (Map<Long, Map<String, Object>>) res.get("data");
        } else {
            LOGGER.error("listPersonServiceAge.error.res:{}", res);
        }
        return Collections.emptyMap();
    }
}
