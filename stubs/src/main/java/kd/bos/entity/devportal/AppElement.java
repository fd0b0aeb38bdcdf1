/*
 * Stand-in for the host platform: the element of an app's metadata that names its home page.
 */
package kd.bos.entity.devportal;

/**
 * 应用元素
 */
public class AppElement {

    private final String mainFormID;

    public AppElement(String mainFormID) {
        this.mainFormID = mainFormID;
    }

    public String getMainFormID() {
        return mainFormID;
    }
}
