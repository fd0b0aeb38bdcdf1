/*
 * Stand-in for the host platform: the type of a data object; an entry's parent is its main type.
 */
package kd.bos.dataentity.metadata;

/**
 * 实体类型
 */
public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();
}
