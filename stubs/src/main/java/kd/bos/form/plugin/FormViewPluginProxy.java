/*
 * Stand-in for the host platform: the plug-ins of a page view, which the host registers.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面插件代理
 */
public class FormViewPluginProxy {

    private final List<IFormPlugin> plugIns = new ArrayList<>();

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }
}
