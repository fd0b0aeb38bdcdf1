/*
 * Stand-in for the host platform: opens an app's home page, the form in params "appmainnumber",
 * under the page id app number + root page id, unless it is open already.
 */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 应用页面打开工具
 */
public class OpenPageUtils {

    public static void openAppTab(String appId, String menuId, Map<String, Object> params, IFormView view) {
        AppMetadata appMetadata = BizAppServiceHelp.getAppMetaByID(appId);
        String appPageId = appMetadata.getNumber() + view.getFormShowParameter().getRootPageId();
        if (view.getViewNoPlugin(appPageId) != null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId((String) params.get("appmainnumber"));
        showParameter.setAppId(appId);
        showParameter.setPageId(appPageId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }
}
