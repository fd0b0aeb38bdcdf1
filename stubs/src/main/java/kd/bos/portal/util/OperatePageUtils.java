/*
 * Stand-in for the host platform: reloads an open page with new custom parameters.
 */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 页面操作工具
 */
public class OperatePageUtils {

    public static void reloadData(IFormView mainPage, IFormView page, Map<String, Object> params) {
        page.getFormShowParameter().getCustomParams().putAll(params);
        mainPage.sendFormAction(page);
    }
}
