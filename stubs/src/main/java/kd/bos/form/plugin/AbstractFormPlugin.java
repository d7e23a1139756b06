// Stand-in for the host platform's AbstractFormPlugin: a form plug-in bound to its page.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

/**
 * 表单插件 (a plug-in bound to one page).
 */
public class AbstractFormPlugin {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    /** 宿主绑定页面 (the host binds the page). */
    public void setView(IFormView view) {
        this.view = view;
    }
}
