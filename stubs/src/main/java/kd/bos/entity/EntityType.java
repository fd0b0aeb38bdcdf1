/*
 * Stand-in for the host platform: the type of an entity or of one of its entries.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 实体类型
 */
public class EntityType extends DynamicObjectType {

    public EntityType(String name, IDataEntityType parent) {
        super(name, parent);
    }
}
