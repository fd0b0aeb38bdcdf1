/*
 * Stand-in for the host platform: collection checks.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;

/**
 * 集合工具
 */
public class HRCollUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
