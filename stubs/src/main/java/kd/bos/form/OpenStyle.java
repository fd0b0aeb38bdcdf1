/*
 * Stand-in for the host platform: how a page is opened, its show type and the area it opens in.
 */
package kd.bos.form;

/**
 * 页面打开方式
 */
public class OpenStyle {

    private ShowType showType;

    private String targetKey;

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
