// Stand-in for the host platform's FormView: a page holding its model and page cache, recording the forms and notifications it shows.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * 表单视图 (a page: model, page cache, parent; records what is shown on it).
 */
public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final IDataModel model;

    private final IFormView parentView;

    private final IPageCache pageCache = new MapPageCache();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> errorNotifications = new ArrayList<>();

    /**
     * @param formShowParameter 打开本页的参数 (what the page was opened with; its form id is the entity id)
     * @param dataEntity        页面数据，可为 null (the page's data, may be null)
     * @param parentView        父页面，可为 null (the parent page, may be null)
     */
    public FormView(FormShowParameter formShowParameter, DynamicObject dataEntity, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.model = new Model(dataEntity);
        this.parentView = parentView;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Only records the parameter, and no form opens, unlike the platform's FormView, which
        // shows the form.
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        // Only records the message, and nothing is shown, unlike the platform, which displays the
        // notification.
        errorNotifications.add(message);
    }

    /** 已显示的表单，按顺序 (forms shown, in order). */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** 已显示的错误提示，按顺序 (error notifications shown, in order). */
    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    /** 页面缓存：一个 map (the page cache: a map). */
    private static final class MapPageCache implements IPageCache {

        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }
    }

    /** 数据模型：持有页面数据 (the model: holds the page's data entity). */
    private static final class Model implements IDataModel {

        private final DynamicObject dataEntity;

        private Model(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            return dataEntity;
        }

        @Override
        public DynamicObjectType getDataEntityType() {
            return dataEntity == null ? null : dataEntity.getDataEntityType();
        }

        @Override
        public Object getValue(String name) {
            return dataEntity == null ? null : dataEntity.get(name);
        }
    }
}
