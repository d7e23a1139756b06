/*
 * Reads and writes tjga_empapply records through one shared static helper. It offers a batch read
 * by primary key, which returns a fixed set of review, recheck, assessment and workflow fields,
 * and a batch update of the objects passed in.
 */
package kd.tdc.tjga.business.domain.datareview.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DataReviewEntityService {

    /**
     * Bound to tjga_empapply and static, so every instance reads and writes through this one
     * helper.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper( "tjga_empapply" );

    public DynamicObject[] querySimpleDynamicObject( List< Long > pkIds ){
        // 筛选
        QFilter filter = new QFilter( "id", "in", pkIds );
        // 字段
        return HELPER.query( "id,org,applytype,candidatereview,assessresult," +
                        "rechecktime,recheckoperator,recheckjudge,recheckstatus,recheckres," +
                        "billno,submiter,submittime,assessstatus," +
                        "person,assessnode,actvid,instanceid",
                new QFilter[]{ filter } );
    }

    public void updateSimpleDynamicObject( DynamicObject[] dynamicObjects ){
        HELPER.update( dynamicObjects );
    }
}
