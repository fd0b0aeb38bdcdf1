/*
 * Stand-in for the host platform: a property of a data entity type.
 */
package kd.bos.dataentity.metadata;

/**
 * 实体属性
 */
public interface IDataEntityProperty {
    String getName();

    IDataEntityType getParent();
}
