// Stand-in for the host platform's OpenStyle: show type and target container of a form to show.
package kd.bos.form;

/**
 * 打开样式 (show type and target container key).
 */
public class OpenStyle {

    private ShowType showType;

    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
