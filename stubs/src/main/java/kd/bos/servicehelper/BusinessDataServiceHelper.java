/*
 * Stand-in for the host platform: the store, one in-memory table per entity, rows by primary key.
 * Loads return copies, so a change that is not saved never reaches the table; an entry's rows come
 * back in their seq order, as an entry table is read.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * 业务数据服务
 */
public class BusinessDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static DynamicObject[] load(String entityName, QFilter[] filters) {
        return table(entityName).values().stream().filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
            .map(BusinessDataServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        DynamicObject row = table(entityName).get(String.valueOf(pk));
        return row == null ? null : copy(row);
    }

    static Map<String, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        HRDynamicObjectUtils.copy(row, copy);
        for (IDataEntityProperty property : copy.getDataEntityType().getProperties().values()) {
            if (property instanceof DynamicCollectionProperty) {
                copy.getDynamicObjectCollection(property.getName()).sort(Comparator.comparingInt(entryRow ->
                    entryRow.getDataEntityType().getProperties().containsKey("seq") ? entryRow.getInt("seq") : 0));
            }
        }
        return copy;
    }
}
