/*
 * Reads HR base data: capability items by id, enabled diplomas, and capability groups by id. Each
 * method builds its filters and passes them straight to a platform helper, so calls share no state
 * and can be made in any order.
 */
package kd.tdc.tjga.business.domain.repository;

import java.util.Collection;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 基础资料相关查询方法
 */
public class HbssRepository {

    /**
     * 根据能力项目ID获取能力项目
     * @param itemIds 能力项目ID
     * @return 能力项目DY
     */
    public static DynamicObject[] queryCapacityItems(Collection<Long> itemIds) {
        // The field list brings in the group and rank scheme names plus the leftentryentity rows'
        // rank name, sub-description and definition, and the results are sorted by number
        // ascending.
        return BusinessDataServiceHelper.load("hbss_capacityitem",
                "id,group.name,name,caprankscheme.name,boid,sourcevid,leftentryentity," +
                        "leftentryentity.grouprankname,leftentryentity.groupsubdescription," +
                        "leftentryentity.groupsubdefinition",
                new QFilter[]{new QFilter("id", "in", itemIds)}, "number asc");
    }

    /**
     * 获取学历列表
     *
     * @return 已启用的学历DY数组
     */
    public static DynamicObject[] queryDiploma() {
        HRBaseServiceHelper hbssServiceHelper = new HRBaseServiceHelper("hbss_diploma");
        // Only rows whose enable field equals "1" are returned, with just id, number and name,
        // ordered by number.
        return hbssServiceHelper.queryOriginalArray("id,number,name", new QFilter[]{new QFilter("enable", "=", "1")}, "number asc");
    }

    /**
     * 获取能力组信息
     */
    public static DynamicObject[] queryGroupMsg(Set<Long> groupIds) {
        return BusinessDataServiceHelper.load("hbss_capacitygroup", "id,name",
                new QFilter[]{new QFilter("id", "in", groupIds)});
    }

}
