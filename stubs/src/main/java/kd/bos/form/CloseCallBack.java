// Stand-in for the host platform's CloseCallBack: the plug-in and action id told when a shown form closes.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 关闭回调 (the plug-in and action id that receive the close event).
 */
public class CloseCallBack {

    /** 接收关闭事件的插件 (the plug-in told of the close). */
    private final AbstractFormPlugin plugin;

    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
