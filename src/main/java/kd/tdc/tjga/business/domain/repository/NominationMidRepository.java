/*
 * Queries, counts, saves and deletes rows of the tjga_nominationmid entity through one static
 * helper. The query methods choose a full load or a field-restricted query depending on whether a
 * property string is given.
 */
package kd.tdc.tjga.business.domain.repository;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 提名中间表相关方法
 */
public class NominationMidRepository {

    private static final HRBaseServiceHelper TJGA_NOMINATIONMID_HELPER = new HRBaseServiceHelper("tjga_nominationmid");

    public static DynamicObject[] queryNominationMids(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_NOMINATIONMID_HELPER.loadDynamicObjectArray(filters);
        } else {
            return TJGA_NOMINATIONMID_HELPER.query(selectProperties, filters);
        }
    }

    public static DynamicObject[] queryNominationMids(String selectProperties, QFilter[] filters, int count) {
        // With field names, the query caps the rows at count in ascending id order. With none, the
        // method first calls itself with "id" to get those capped ids, then loads the full records
        // by id, with no sort order passed. Example: count 50 against 120 matching rows fetches
        // the 50 lowest ids, then loads those 50 records.
        if (HRStringUtils.isEmpty(selectProperties)) {
            DynamicObject[] idDys = queryNominationMids("id", filters, count);
            if (HRArrayUtils.isEmpty(idDys)) {
                // When no ids match, an empty array is returned and the load by an empty id list
                // is skipped.
                return new DynamicObject[0];
            }
            List<Long> ids = Stream.of(idDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter idQFilter = new QFilter("id", "in", ids);
            return TJGA_NOMINATIONMID_HELPER.loadDynamicObjectArray(new QFilter[]{idQFilter});
        } else {
            return TJGA_NOMINATIONMID_HELPER.query(selectProperties, filters, "id asc", count);
        }
    }

    public static Object[] save(DynamicObjectCollection nominationMidDys) {
        return TJGA_NOMINATIONMID_HELPER.save(nominationMidDys);
    }

    public static Object[] save(DynamicObject[] nominationMidDys) {
        return TJGA_NOMINATIONMID_HELPER.save(nominationMidDys);
    }

    public static int count(QFilter[] filters) {
        return TJGA_NOMINATIONMID_HELPER.count("tjga_nominationmid", filters);
    }

    public static int delete(QFilter[] filters) {
        return TJGA_NOMINATIONMID_HELPER.deleteByFilter(filters);
    }
}
