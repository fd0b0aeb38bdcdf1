/*
 * Stand-in for the host platform: a data object that holds values by property name. A name that
 * its type lacks is refused, and an entry's name gives that entry's rows.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;

/**
 * 动态实体数据
 */
public class DynamicObject {

    private final DynamicObjectType dataEntityType;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        // An entry that was never set starts as an empty collection, kept with the object.
        if (property(name) instanceof DynamicCollectionProperty && values.get(name) == null) {
            values.put(name, new DynamicObjectCollection());
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        property(name);
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty property = dataEntityType.getProperties().get(name);
        if (property == null) {
            throw new KDBizException(dataEntityType.getName() + " has no property " + name);
        }
        return property;
    }
}
