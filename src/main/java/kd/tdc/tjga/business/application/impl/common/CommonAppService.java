/*
 * Generates numbers from the coding rules configured for an entity. The batch method hands one
 * sample data object and a count to the code rule service. The single-number method calls it with
 * count 1 and returns the first number, or an empty string when none comes back.
 */
package kd.tdc.tjga.business.application.impl.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.tjga.business.application.common.ICommonAppService;

/**
 * 应用级通用服务
 */
public class CommonAppService implements ICommonAppService {

	private static final Log LOGGER = LogFactory.getLog(CommonAppService.class);

	/**
	 * 根据对象编码规则批量生产编号
	 * @param entityNumber 对象标识
	 * @param orgID 组织id
	 * @param count 生产条数
	 * @param dataInfos 填充到DynamicObject里的字段值，用于编号规则配置的前缀规则或者中缀规则
	 * @return 编号数组
	 */
	@Override
	public String[] getBatchNumberByCodeRule(final String entityNumber, final String orgID, final int count, DynamicObject[] dataInfos) {

		// Only the first data object is used; when none is given, an empty object of the entity's
		// type is created so prefix or infix rules still have an object to read.
		if (dataInfos == null || dataInfos.length == 0 || dataInfos[0] == null) {
			dataInfos = new DynamicObject[] {new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber))};
		}
		DynamicObject dataInfo = dataInfos[0];
		return CodeRuleServiceHelper.getBatchNumber(entityNumber, dataInfo, orgID, count);
	}

	/**
	 * 根据对象编码规则生产编号
	 * @param entityNumber 对象标识
	 * @param orgID 组织id
	 * @param dataInfo 填充到DynamicObject里的字段值，用于编号规则配置的前缀规则或者中缀规则
	 * @return 编号字符串
	 */
	@Override
	public String getNumberByCodeRule(final String entityNumber, final String orgID, final DynamicObject dataInfo) {

		// A null dataInfo arrives as dataInfos[0] == null and is replaced by a blank entity
		// object.
		String[] numbers = getBatchNumberByCodeRule(entityNumber, orgID, 1, new DynamicObject[] {dataInfo});
		if (HRArrayUtils.isEmpty(numbers)) {
            LOGGER.info("getNumberByCodeRule is empty!entityNumber:{},orgID:{}", entityNumber, orgID);
			// An empty string, not null, is returned when the rule yields nothing.
			return "";
		}
		return numbers[0];
	}
}
