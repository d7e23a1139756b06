/*
 * Stores and reads tjga_deciderassess records through one shared static helper. A caller can take
 * a blank object from generateEmptyDynamicObject, fill it and pass it to saveOne or save. Reads go
 * by key, or by filters returning one record or an array.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
* DeciderAssessRepository  评审委员评审信息表仓库类
 */
public class DeciderAssessRepository {

	private static final HRBaseServiceHelper TJGA_DECIDERASSESS_HELPER = new HRBaseServiceHelper( "tjga_deciderassess" );
    
	/**
	 * 保存数据
	 * @param dyns
	 */
    public static void save( DynamicObject[] dyns ){
    	TJGA_DECIDERASSESS_HELPER.save( dyns );
    }


    /**
	 * 保存数据
	 * @param dyn
	 */
	public static void saveOne( DynamicObject dyn ) {
		TJGA_DECIDERASSESS_HELPER.saveOne(dyn);
	}


	/**
	 * Builds a blank object of this entity from the helper, ready to fill and pass to saveOne or
	 * save.
	 */
	public static DynamicObject generateEmptyDynamicObject(){
    	return TJGA_DECIDERASSESS_HELPER.generateEmptyDynamicObject();
	}

	/**
	 * 根据id查询数据详情
	 * @param selectFields
	 * @param pkId
	 * @return
	 */
    public static DynamicObject queryOneById(String selectFields, Object pkId){
    	return TJGA_DECIDERASSESS_HELPER.queryOne(selectFields, pkId);
	}

	/**
     * 根据筛选条件查询一条数据
     * @param selectFields
     * @param qFilters
     * @return
     */
    public static DynamicObject queryOne(String selectFields, QFilter[] qFilters){
    	// Passes the field list and filters straight to the helper, with no fallback for an empty
    	// field list.
    	return TJGA_DECIDERASSESS_HELPER.queryOne(selectFields, qFilters);
	}

	/**
	 * 根据筛选条件查询数据
	 * @param selectFields
	 * @param qFilters
	 * @return
	 */
    public static DynamicObject[] query(String selectFields, QFilter[] qFilters){
    	return TJGA_DECIDERASSESS_HELPER.query(selectFields, qFilters);
	}

}
