/*
 * Stand-in for the host platform: builds common filters.
 */
package kd.hr.hbp.common.util;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件工具
 */
public class HRQFilterHelper {

    public static QFilter buildEql(String property, Object value) {
        return new QFilter(property, "=", value);
    }
}
