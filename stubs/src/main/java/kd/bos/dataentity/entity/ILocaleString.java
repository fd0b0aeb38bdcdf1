/*
 * Stand-in for the host platform: a text that has a value in the current language.
 */
package kd.bos.dataentity.entity;

/**
 * 多语言文本
 */
public interface ILocaleString {
    String getLocaleValue();
}
