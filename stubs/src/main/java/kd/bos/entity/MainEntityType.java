/*
 * Stand-in for the host platform: the type of a main entity, with its entries and all their fields.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * 主实体类型
 */
public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name, null);
        allEntities.put(name, this);
    }

    /**
     * The main entity and each of its entries, by key.
     */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /**
     * Every listed field of the main entity and its entries, primary keys left out.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        return allFields;
    }

    public ISimpleProperty getPrimaryKey() {
        return (ISimpleProperty) getProperties().get("id");
    }
}
