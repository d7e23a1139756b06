/*
 * Reads certification group records from the tdcs_certificationgroup entity, either one by id or
 * several from a list of ids. Both lookups load the same field string: the id plus the certcentry
 * entry and its member fields. Results from either method therefore carry identical properties.
 */
package kd.tdc.tjga.business.domain.repository.tdcs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @projectName: tjga
 * @package: kd.tdc.tjga.business.domain.repository.tdcs
 * @className: CerGroupRepository
 * @description: 认定小组信息仓库
 */
public class CerGroupRepository {
    private static final HRBaseServiceHelper CER_GROUP_HELPER = new HRBaseServiceHelper("tdcs_certificationgroup");
    /**
     * Entry fields carry the certcentry prefix so entry rows load with each group. A field read
     * later but missing here is not loaded.
     */
    private static final String SELECT_FIELDS = "id,certcentry,certcentry.ctteeper,certcentry.isemp,certcentry.person," +
            "certcentry.membernumber,certcentry.membername,certcentry.userstatus";
    public static DynamicObject queryById(long cerGroupId){
        return CER_GROUP_HELPER.queryOne(SELECT_FIELDS,cerGroupId);
    }

    /**
     * The in filter on id drops ids that have no record, so the array can be shorter than the
     * list.
     */
    public static DynamicObject[] queryByIds(List<Long> cerGroupIds){
        return CER_GROUP_HELPER.query(SELECT_FIELDS,new QFilter[]{new QFilter("id",QCP.in,cerGroupIds)});
    }
}
