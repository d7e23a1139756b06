// Stand-in for the host platform's ShowType: how a shown form opens.
package kd.bos.form;

/**
 * 打开方式 (how a form opens).
 */
public enum ShowType {
    /** 模态弹窗 (modal dialog) */
    Modal,
    /** 嵌入容器 (inside a container of the current page) */
    InContainer,
    /** 主页新页签 (new tab of the main page) */
    MainNewTabPage
}
