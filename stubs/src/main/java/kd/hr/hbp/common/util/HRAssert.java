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

    public static void notNull(Object value, String message) {
        isFalse(value == null, message);
    }

    public static void notEmpty(String value, String message) {
        isFalse(value == null || value.isEmpty(), message);
    }

    public static void notEmpty(Collection<?> value, String message) {
        isFalse(HRCollUtil.isEmpty(value), message);
    }

    public static void isFalse(boolean expression, String message) {
        if (expression) {
            throw new KDBizException(message);
        }
    }
}
