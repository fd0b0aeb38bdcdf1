/*
 * Stand-in for the host platform: a filter on one property, "=" or "in", with filters chained on
 * by and/or and evaluated left to right. Values compare by their text, null as the empty string;
 * a basedata value compares by its id; "entry.field" matches when any row of the entry matches.
 */
package kd.bos.orm.query;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 查询过滤条件
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Map.Entry<Boolean, QFilter>> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        chain.add(new SimpleEntry<>(true, filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        chain.add(new SimpleEntry<>(false, filter));
        return this;
    }

    /**
     * Whether the row matches this filter and the ones chained onto it.
     */
    public boolean test(DynamicObject row) {
        boolean result = matches(row, property);
        for (Map.Entry<Boolean, QFilter> link : chain) {
            result = link.getKey() ? result && link.getValue().test(row) : result || link.getValue().test(row);
        }
        return result;
    }

    private boolean matches(DynamicObject row, String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObjectCollection rows = row.getDynamicObjectCollection(name.substring(0, dot));
            return rows.stream().anyMatch(entryRow -> matches(entryRow, name.substring(dot + 1)));
        }
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        String text = text(row.get(name));
        return values.stream().anyMatch(item -> text(item).equals(text));
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).get("id"));
        }
        return value == null ? "" : String.valueOf(value);
    }
}
