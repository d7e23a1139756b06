// Stand-in for the host platform's ListView: a list page of one bill entity, holding its selected rows and recording the operations invoked on it.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

/**
 * 列表视图 (a list page; records the operations invoked with their options).
 */
public class ListView extends FormView implements IListView {

    private final String billFormId;

    private final ListSelectedRowCollection selectedRows;

    private final List<Invocation> invokedOperations = new ArrayList<>();

    /**
     * @param billFormId   列表的单据实体 (the bill entity listed)
     * @param selectedRows 选中行 (the selected rows)
     */
    public ListView(String billFormId, ListSelectedRowCollection selectedRows) {
        super(showParameterOf(billFormId), null, null);
        this.billFormId = billFormId;
        this.selectedRows = selectedRows == null ? new ListSelectedRowCollection() : selectedRows;
    }

    private static FormShowParameter showParameterOf(String billFormId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(billFormId);
        return parameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        // Only records the key and option; the operation does not run, unlike the platform's list
        // view, which executes it.
        invokedOperations.add(new Invocation(operateKey, option));
    }

    /** 已执行的操作，按顺序 (operations invoked, in order). */
    public List<Invocation> getInvokedOperations() {
        return invokedOperations;
    }

    /** 一次操作调用 (one invoked operation and its option). */
    public record Invocation(String operateKey, OperateOption option) {
    }
}
