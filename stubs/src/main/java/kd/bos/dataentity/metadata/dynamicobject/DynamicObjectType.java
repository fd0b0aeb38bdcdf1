/*
 * Stand-in for the host platform: the type of a data object, with its properties by name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * 动态实体类型
 */
public class DynamicObjectType implements IDataEntityType {

    private final String name;

    private final IDataEntityType parent;

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, IDataEntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    /**
     * Every property of this type, its primary key and its entries included.
     */
    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }
}
