/*
 * Stand-in for the host platform: copies every property of one data object into another, entry
 * rows into new rows.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 动态对象工具
 */
public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (String name : source.getDataEntityType().getProperties().keySet()) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject newRow = new DynamicObject(row.getDataEntityType());
                    copy(row, newRow);
                    rows.add(newRow);
                }
                value = rows;
            }
            target.set(name, value);
        }
    }
}
