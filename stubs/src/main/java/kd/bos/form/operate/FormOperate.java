// Stand-in for the host platform's FormOperate: an operation started on a page (key, entity, selected rows, option).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * 表单操作 (an operation started on a page).
 */
public class FormOperate {

    private final String operateKey;

    private final String entityId;

    private final ListSelectedRowCollection listSelectedData;

    private final OperateOption option = OperateOption.create();

    public FormOperate(String operateKey, String entityId, ListSelectedRowCollection listSelectedData) {
        this.operateKey = operateKey;
        this.entityId = entityId;
        this.listSelectedData = listSelectedData == null ? new ListSelectedRowCollection() : listSelectedData;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityId() {
        return entityId;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    /** 操作参数 (option variables the operation carries). */
    public OperateOption getOption() {
        return option;
    }
}
