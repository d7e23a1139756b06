// Stand-in for the host platform's IFormView: a page with its model, page cache and parent, that shows forms and notifications.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 表单视图 (a page).
 */
public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    /** 页面对应的实体标识 (entity number of the page). */
    String getEntityId();

    IPageCache getPageCache();

    /** 父页面，没有时为 null (the parent page, or null). */
    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);
}
