/*
 * Declares the common application service, obtained through ServiceFactory, that produces document
 * numbers from a coding rule, either one for a single entity or num of them for a batch of
 * entities.
 */
package kd.tdc.tjga.business.application.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

public interface ICommonAppService {
    static ICommonAppService getInstance() {
        return ServiceFactory.getService(ICommonAppService.class);
    }

    String[] getBatchNumberByCodeRule(String formId, String ruleId, int num, DynamicObject[] dataEntities);

    String getNumberByCodeRule(String formId, String ruleId, DynamicObject dataEntity);
}
