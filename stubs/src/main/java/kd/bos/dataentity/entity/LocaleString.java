/*
 * Stand-in for the host platform: a text in the one language that the stand-in host knows.
 */
package kd.bos.dataentity.entity;

/**
 * 多语言文本
 */
public class LocaleString implements ILocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }
}
