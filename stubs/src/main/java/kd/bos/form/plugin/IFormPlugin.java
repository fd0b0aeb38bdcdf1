/*
 * Stand-in for the host platform: a plug-in of a page.
 */
package kd.bos.form.plugin;

/**
 * 页面插件
 */
public interface IFormPlugin {
}
