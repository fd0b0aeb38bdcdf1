/*
 * Stand-in for the host platform: text checks.
 */
package kd.hr.hbp.common.util;

/**
 * 字符串工具
 */
public class HRStringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
