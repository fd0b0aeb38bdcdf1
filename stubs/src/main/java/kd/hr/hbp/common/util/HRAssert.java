/*
 * Stand-in for the host platform: argument checks that throw KDBizException with their message.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;

import kd.bos.exception.KDBizException;

/**
 * 断言工具
 */
public class HRAssert {

    public static void notNull(Object value, String message, Object... args) {
        isFalse(value == null, message, args);
    }

    public static void notEmpty(String value, String message, Object... args) {
        isFalse(value == null || value.isEmpty(), message, args);
    }

    public static void notEmpty(Collection<?> value, String message, Object... args) {
        isFalse(HRCollUtil.isEmpty(value), message, args);
    }

    public static void isFalse(boolean expression, String message, Object... args) {
        if (expression) {
            throw new KDBizException(message);
        }
    }
}
