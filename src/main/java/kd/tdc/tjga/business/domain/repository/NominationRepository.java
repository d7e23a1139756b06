/*
 * Reads and writes nomination records (tjga_nomination) and their entry rows
 * (tjga_nominationentry), each through its own static helper. Each read method loads full records
 * when the property string is empty and otherwise queries only the named fields. The save methods
 * pass records straight to the matching helper.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * @Description 提名申请单相关方法
 */
public class NominationRepository {

    private static final HRBaseServiceHelper TJGA_NOMINATION_HELPER = new HRBaseServiceHelper("tjga_nomination");

    private static final HRBaseServiceHelper TJGA_NOMINATION_ENTRY_HELPER = new HRBaseServiceHelper("tjga_nominationentry");

    public static DynamicObject queryNominationById(String selectProperties, Object pk) {
        // Looks up one record by primary key, either with loadSingle or with a queryOne restricted
        // to the named fields.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_NOMINATION_HELPER.loadSingle(pk);
        } else {
            return TJGA_NOMINATION_HELPER.queryOne(selectProperties, pk);
        }
    }

    public static DynamicObject[] queryNominations(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_NOMINATION_HELPER.loadDynamicObjectArray(filters);
        } else {
            return TJGA_NOMINATION_HELPER.query(selectProperties, filters);
        }
    }

    public static long save(DynamicObject nominationDy) {
        // Converts the helper's return value for the saved record to a long with
        // TjgaObjectUtils.getLongValOfObject; the array overload returns nothing.
        return TjgaObjectUtils.getLongValOfObject(TJGA_NOMINATION_HELPER.saveOne(nominationDy));
    }

    public static void save(DynamicObject[] nominationDys) {
        TJGA_NOMINATION_HELPER.save(nominationDys);
    }

	public static DynamicObject[] queryNominationEntry(String selectProperties, QFilter[] filters) {
		if (HRStringUtils.isEmpty(selectProperties)) {
			return TJGA_NOMINATION_ENTRY_HELPER.loadDynamicObjectArray(filters);
		} else {
			return TJGA_NOMINATION_ENTRY_HELPER.query(selectProperties, filters);
		}
	}

	/**
	 * Entry saves go to the entry helper, not the nomination helper, and this collection overload
	 * returns the helper's result array.
	 */
	public static Object[] saveEntry(DynamicObjectCollection nominationEntrys) {
        return TJGA_NOMINATION_ENTRY_HELPER.save(nominationEntrys);
	}

    public static void saveEntry(DynamicObject[] nominationEntrys) {
        TJGA_NOMINATION_ENTRY_HELPER.save(nominationEntrys);
    }
}
