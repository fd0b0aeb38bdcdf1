/*
 * Stand-in for the host platform: the one page view. The host creates the root page from a
 * FormShowParameter with a root page id; the views opened from it share one page registry. Each
 * view keeps, for the host to read, the parameters it showed, the tips it got and the views whose
 * actions it sent.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.id.ID;

/**
 * 页面视图
 */
public class FormView implements IFormView {

    private final FormShowParameter parameter;

    private final Map<String, FormView> pages;

    private final FormViewPluginProxy pluginProxy = new FormViewPluginProxy();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> tips = new ArrayList<>();

    private final List<IFormView> sentActions = new ArrayList<>();

    public FormView(FormShowParameter parameter) {
        this(parameter, new HashMap<>());
    }

    private FormView(FormShowParameter parameter, Map<String, FormView> pages) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(String.valueOf(ID.genLongId()));
        }
        this.parameter = parameter;
        this.pages = pages;
        pages.put(parameter.getPageId(), this);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        showParameter.setRootPageId(parameter.getRootPageId());
        new FormView(showParameter, pages);
        shownForms.add(showParameter);
    }

    @Override
    public IFormView getView(String pageId) {
        return pages.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pages.get(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showTipNotification(String message, int delay) {
        tips.add(message);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(pluginProxy);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<IFormView> getSentActions() {
        return sentActions;
    }
}
