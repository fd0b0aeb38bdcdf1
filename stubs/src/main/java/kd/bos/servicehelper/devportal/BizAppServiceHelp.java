/*
 * Stand-in for the host platform: an app's metadata, built from its stored bos_devportal_bizapp row.
 */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 应用服务
 */
public class BizAppServiceHelp {

    public static AppMetadata getAppMetaByID(String appId) {
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "number, name, mainformid");
        return app == null ? null
            : new AppMetadata(app.getString("number"), app.getLocaleString("name"), new AppElement(app.getString("mainformid")));
    }
}
