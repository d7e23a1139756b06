/*
 * Reads tjga_resultapproval records, one by key or many by filters, through one shared static
 * helper.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * ApprovalManageRepository  评审通过信息表仓库类
 */
public class ApprovalManageRepository {

    private static final HRBaseServiceHelper TJGA_APPROVALMANAGE_HELPER = new HRBaseServiceHelper("tjga_resultapproval");

    /**
     * 根据Id查询评审通过信息分录
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryApprovalManageById(String selectProperties,Object pk){
        // With no field list, loads the record by key through loadSingle; otherwise queries only
        // the named fields.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_APPROVALMANAGE_HELPER.loadSingle( pk );
        }
       return TJGA_APPROVALMANAGE_HELPER.queryOne( selectProperties,pk );
    }

    /**
     * 根据过滤条件查询评审通过信息
     * @param selectProperties
     * @param filters
     * @return
     */
    public static DynamicObject[] queryApprovalManages(String selectProperties,QFilter[] filters){
        // Filter queries follow the same rule: an empty field list uses loadDynamicObjectArray
        // with the filters alone, and otherwise query returns the named fields.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_APPROVALMANAGE_HELPER.loadDynamicObjectArray( filters );
        }
        return TJGA_APPROVALMANAGE_HELPER.query( selectProperties,filters );
    }
}
