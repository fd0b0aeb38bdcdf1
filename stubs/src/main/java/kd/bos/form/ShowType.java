/*
 * Stand-in for the host platform: where a page is shown.
 */
package kd.bos.form;

/**
 * 页面显示方式
 */
public enum ShowType {
    MainNewTabPage,
    NewTabPage
}
