/*
 * Reads a single tjga_applymaterial record by primary key through one shared static helper.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
* ApplyMaterialRepository  申报材料表仓库类
 */
public class ApplyMaterialRepository {

    private static final HRBaseServiceHelper TJGA_APPLYMATERIAL_HELPER = new HRBaseServiceHelper( "tjga_applymaterial" );

    /**
     * 根据Id查询申报材料详情
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryApplyMaterialById(String selectProperties,Object pk){
       // There is no fallback for an empty field list here; selectProperties goes straight to
       // queryOne.
       return TJGA_APPLYMATERIAL_HELPER.queryOne( selectProperties,pk );
    }
}
