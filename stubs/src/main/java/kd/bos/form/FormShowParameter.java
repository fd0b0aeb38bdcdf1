/*
 * Stand-in for the host platform: what a page is opened with.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面打开参数
 */
public class FormShowParameter {

    private String formId;

    private String appId;

    private String pageId;

    private String rootPageId;

    private Map<String, Object> customParams = new HashMap<>();

    private final OpenStyle openStyle = new OpenStyle();

    private CloseCallBack closeCallBack;

    /**
     * Takes the form id from the map's "formId".
     */
    public static FormShowParameter createFormShowParameter(Map<String, Object> parameter) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId((String) parameter.get("formId"));
        return showParameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
