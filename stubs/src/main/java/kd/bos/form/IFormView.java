/*
 * Stand-in for the host platform: an open page, as the code behind it sees it.
 */
package kd.bos.form;

/**
 * 页面视图
 */
public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void showTipNotification(String message, int delay);

    <T> T getService(Class<T> serviceClass);
}
