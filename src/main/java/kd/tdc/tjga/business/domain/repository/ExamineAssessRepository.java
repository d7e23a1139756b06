/*
 * Stores and reads tjga_examineassess records through one shared static helper. A blank object
 * from generateEmptyDynamicObject can be filled and saved on its own or in an array. Reads return
 * either the matches or one record for the given filters.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
* ExamineAssessRepository  评审专家复核信息表仓库类
 */
public class ExamineAssessRepository {

	private static final HRBaseServiceHelper TJGA_EXAMINEASSESS_HELPER = new HRBaseServiceHelper( "tjga_examineassess" );
    
	/**
	 * 保存数据
	 * @param dyns
	 */
    public static void save( DynamicObject[] dyns ){
    	TJGA_EXAMINEASSESS_HELPER.save( dyns );
    }

	/**
	 * 保存数据
	 * @param dyn
	 */
	public static void saveOne( DynamicObject dyn ){
		TJGA_EXAMINEASSESS_HELPER.saveOne( dyn );
	}

	/**
	 * Builds a blank object of this entity from the helper, ready to fill and pass to saveOne or
	 * save.
	 */
	public static DynamicObject generateEmptyDynamicObject() {
		return TJGA_EXAMINEASSESS_HELPER.generateEmptyDynamicObject();
	}

	/**
	 * 根据筛选条件查询数据
	 * @param selectProperties
	 * @param qFilters
	 * @return
	 */
	public static DynamicObject[] queryExamineAssess(String selectProperties, QFilter[] qFilters){
		return TJGA_EXAMINEASSESS_HELPER.query(selectProperties, qFilters);
	}

	/**
	 * 根据筛选条件查询一条数据
	 * @param selectProperties
	 * @param qFilters
	 * @return
	 */
	public static DynamicObject queryOneExamineAssess(String selectProperties, QFilter[] qFilters) {
		return TJGA_EXAMINEASSESS_HELPER.queryOne( selectProperties, qFilters );
	}
}
