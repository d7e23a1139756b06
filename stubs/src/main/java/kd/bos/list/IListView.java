// Stand-in for the host platform's IListView: a list page with its selected rows, that invokes operations.
package kd.bos.list;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * 列表视图 (a list page).
 */
public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    /** 对选中行执行操作 (invokes an operation on the selected rows). */
    void invokeOperation(String operateKey, OperateOption option);
}
