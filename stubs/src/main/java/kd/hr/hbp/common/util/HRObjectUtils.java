/*
 * Stand-in for the host platform: emptiness of any value, null, blank text, and an empty
 * collection, map or array.
 */
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象工具
 */
public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return HRStringUtils.isBlank((String) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null || value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
