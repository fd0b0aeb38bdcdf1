/*
 * Stand-in for the host platform: the metadata of an app, its number, name and element.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.devportal.AppElement;

/**
 * 应用元数据
 */
public class AppMetadata {

    private final String number;

    private final ILocaleString name;

    private final AppElement appElement;

    public AppMetadata(String number, ILocaleString name, AppElement appElement) {
        this.number = number;
        this.name = name;
        this.appElement = appElement;
    }

    public String getNumber() {
        return number;
    }

    public ILocaleString getName() {
        return name;
    }

    public AppElement getAppElement() {
        return appElement;
    }
}
