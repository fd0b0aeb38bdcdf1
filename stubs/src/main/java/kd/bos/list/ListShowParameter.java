/*
 * Stand-in for the host platform: what a list page is opened with.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * 列表打开参数
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private boolean lookUp;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }
}
