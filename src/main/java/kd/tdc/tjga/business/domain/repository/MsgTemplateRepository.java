/*
 * Looks up message templates of the msg_template entity by number through a static helper.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * @Description 消息模板相关方法
 */
public class MsgTemplateRepository {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("msg_template");

    public static MsgTemplateRepository getInstance() {
        // The instance comes from ServiceFactory, while the lookup method itself is static.
        return ServiceFactory.getService(MsgTemplateRepository.class);
    }

    public static DynamicObject queryMsgTemplateByNumber(Object number) {
        // The number is matched by equality, and one template object is loaded for it.
        QFilter[] qFilters = {new QFilter("number", "=", number)};
        return HELPER.loadDynamicObject(qFilters);
    }

}
