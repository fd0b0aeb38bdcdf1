/*
 * Stand-in for the host platform: the plug-in and action a page's closing is reported to.
 */
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/**
 * 页面关闭回调
 */
public class CloseCallBack {

    private final IFormPlugin plugin;

    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
